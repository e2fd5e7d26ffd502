/*
 * Tracks connections to libxposed framework services and routes module reload, scope, remote
 * preference and remote file operations to the single connected service. `initialize` registers
 * one helper listener. Its bind and death callbacks add or remove services keyed by binder
 * identity, then post the new availability to every subscription. Each operation first calls
 * `initialize` and refuses to pick a service when several are connected. It then checks the API
 * version or capability bits before calling the service. Subscriptions from `observe` receive
 * availability on the main thread and detach themselves when their lifecycle is destroyed.
 */
package com.torsazo.yukihookapi.runtime.libxposed

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.torsazo.yukihookapi.runtime.bridge.FrameworkServiceBridge
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.service.HotReloadResult
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper
import io.github.libxposed.service.YukiHookServiceBridge
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArraySet

internal object LibXposedService {

    /**
     * Minimum service API for availability and scope operations; hot reload needs the higher value
     * on the next line.
     */
    private const val RUNTIME_API_VERSION = 101
    private const val HOT_RELOAD_API_VERSION = 102

    private var initialized = false

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Keyed by binder identity, so the same connection bound twice is stored once; every access
     * synchronizes on this map.
     */
    private val services = IdentityHashMap<IBinder, XposedService>()

    private val listeners = CopyOnWriteArraySet<ServiceSubscription>()

    /**
     * Yields null both when nothing is connected and when two or more frameworks are, so
     * availability reads false in either case.
     */
    private val service: XposedService?
        get() = synchronized(services) { services.values.singleOrNull() }

    /**
     * Any exception while querying the service turns into false rather than propagating to
     * callers.
     */
    val isAvailable: Boolean
        get() = runCatching { service?.apiVersion?.let { it >= RUNTIME_API_VERSION } == true }.getOrDefault(false)

    val apiVersion: Int
        get() = runCatching { service?.apiVersion }.getOrNull() ?: -1

    val frameworkName: String
        get() = runCatching { service?.frameworkName }.getOrNull() ?: "unknown"

    val frameworkVersion: String
        get() = runCatching { service?.frameworkVersion }.getOrNull() ?: "unknown"

    val frameworkVersionCode: Long
        get() = runCatching { service?.frameworkVersionCode }.getOrNull() ?: -1L

    @Synchronized
    fun initialize() {
        // The flag, together with `@Synchronized`, ensures the helper listener is registered at
        // most once however many operations call this.
        if (initialized) return
        initialized = true
        XposedServiceHelper.registerListener(object : XposedServiceHelper.OnServiceListener {
            override fun onServiceBind(service: XposedService) {
                // A repeated bind for a known binder is ignored, so listeners are notified only on
                // a real change, and outside the lock.
                val added = synchronized(services) {
                    val binder = YukiHookServiceBridge.asBinder(service)
                    if (binder in services) false else {
                        services[binder] = service
                        true
                    }
                }
                if (added) notifyListeners()
            }

            override fun onServiceDied(service: XposedService) {
                val removed = synchronized(services) { services.remove(YukiHookServiceBridge.asBinder(service)) != null }
                if (removed) notifyListeners()
            }
        })
    }

    /**
     * With default false, no connection yields false. Multiple frameworks or a missing capability
     * bit throw, and runCatching also maps that to false.
     */
    fun isRemoteFileAccessAvailable(): Boolean =
        runCatching { useRemoteFiles(false) { true } }.getOrDefault(false)

    fun observe(lifecycle: Lifecycle?, listener: FrameworkServiceBridge): FrameworkServiceBridge? {
        // A destroyed lifecycle would never deliver `onDestroy`, so no subscription is created and
        // null is returned.
        if (lifecycle?.currentState == Lifecycle.State.DESTROYED) return null
        val subscription = ServiceSubscription(lifecycle, listener)
        // If any step fails, `unregister` undoes the partial setup (observer, listener entry)
        // before the exception is rethrown.
        runCatching {
            lifecycle?.addObserver(subscription)
            initialize()
            subscription.register()
        }.onFailure {
            subscription.unregister()
            throw it
        }
        return subscription
    }

    /**
     * Each target remembers the service that produced it, so a later request can detect a
     * reconnect.
     */
    fun getReloadTargets(): List<HookedTarget> =
        useModuleReload { selectedService ->
            selectedService.runningTargets.map { HookedTarget(selectedService, it) }
        }

    fun requestReload(
        target: HookedTarget,
        extras: Bundle?,
        callback: (HotReloadResult) -> Unit
    ) = useModuleReload { selectedService ->
        target.request(selectedService, extras, callback)
    }

    fun getScope(): List<String> =
        useModuleScope { it.scope }

    fun requestScope(packages: List<String>, callback: XposedService.OnScopeEventListener) =
        useModuleScope { it.requestScope(packages, callback) }

    fun removeScope(packages: List<String>) =
        useModuleScope { it.removeScope(packages) }

    fun preferencesOrNull(name: String): SharedPreferences? {
        initialize()
        val selectedService = synchronized(services) {
            // Follows the same selection rules as `useService`: several services throw, and none
            // returns null instead of raising an error.
            check(services.size <= 1) { "Multiple Xposed frameworks are connected, so the owner of remote preferences is ambiguous." }
            services.values.singleOrNull()
        } ?: return null
        // Framework property flag for remote preferences and files
        check((selectedService.frameworkProperties and XposedInterface.PROP_CAP_REMOTE) != 0L) {
            "This framework does not support remote preferences"
        }
        return selectedService.getRemotePreferences(name)
    }

    fun listRemoteFiles(): List<String> =
        useRemoteFiles { it.listRemoteFiles().toList() }

    fun openRemoteFile(name: String): ParcelFileDescriptor =
        useRemoteFiles { it.openRemoteFile(name) }

    fun deleteRemoteFile(name: String): Boolean =
        useRemoteFiles { it.deleteRemoteFile(name) }

    /**
     * A null result from `block` also ends in the "unavailable" error, not just a missing service.
     */
    private inline fun <T : Any> useModuleReload(block: (XposedService) -> T?): T =
        useService("module reload") { selectedService ->
            check(selectedService.apiVersion >= HOT_RELOAD_API_VERSION) {
                "Module reload requires libxposed service API $HOT_RELOAD_API_VERSION"
            }
            block(selectedService)
        } ?: error("libxposed services are unavailable.")

    private inline fun <T : Any> useModuleScope(block: (XposedService) -> T?): T =
        useService("module scope") { selectedService ->
            check(selectedService.apiVersion >= RUNTIME_API_VERSION) {
                "Module scope requires libxposed service API $RUNTIME_API_VERSION"
            }
            block(selectedService)
        } ?: error("libxposed services are unavailable.")

    // PROP_CAP_REMOTE marks remote preferences and files support
    private inline fun <T : Any> useRemoteFiles(defaultValue: T? = null, block: (XposedService) -> T?): T =
        useService("remote files", XposedInterface.PROP_CAP_REMOTE, block) ?: defaultValue ?: error("libxposed services are unavailable.")

    /** Runs [block] on the single connected service, or returns null when none is connected. */
    private inline fun <T> useService(
        capabilityName: String,
        capability: Long? = null,
        block: (XposedService) -> T
    ): T? {
        // Calling `initialize` here means the first operation also starts listening for services.
        initialize()
        val selectedService = synchronized(services) {
            check(services.size <= 1) { "Multiple Xposed frameworks are connected, so the owner of $capabilityName is ambiguous." }
            services.values.singleOrNull()
        } ?: return null
        // For example, frameworkProperties lacking the `PROP_CAP_REMOTE` bit gives 0 after the
        // mask, and check throws IllegalStateException.
        if (capability != null) {
            check((selectedService.frameworkProperties and capability) != 0L) {
                "This framework does not support $capabilityName"
            }
        }
        return block(selectedService)
    }

    private fun notifyListeners() {
        // The copy-on-write set lets a subscription unregister while this loop is running.
        listeners.forEach { it.dispatch() }
    }

    class HookedTarget internal constructor(
        private val service: XposedService,
        val target: io.github.libxposed.service.HookedTarget
    ) {

        fun request(
            current: XposedService,
            extras: Bundle?,
            callback: (HotReloadResult) -> Unit
        ) {
            // This is reference equality: after the service dies and a new one binds, the stored
            // object differs, so old targets are rejected.
            check(service === current) { "The target's service connection has changed. Query targets again." }
            // Only the result is forwarded; the callback's first argument is dropped.
            current.hotReloadModule(target, extras) { _, result -> callback(result) }
        }
    }

    private class ServiceSubscription(
        private val lifecycle: Lifecycle?,
        private val listener: FrameworkServiceBridge
    ) : FrameworkServiceBridge, DefaultLifecycleObserver {
        /**
         * Written by `unregister` on any thread and read by callbacks posted to the main thread.
         */
        @Volatile
        private var isUnregistered = false

        override fun onServiceChanged(available: Boolean) = notifyListener(available)

        fun register() {
            if (isUnregistered) return
            listeners += this
            // On the main thread the current state is delivered at once; otherwise it is posted,
            // so the listener always runs on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) notifyListener(isAvailable)
            else dispatch()
        }

        fun dispatch() {
            // `isAvailable` is read when the post runs, not when it was queued, so several quick
            // changes may each deliver the same latest state.
            mainHandler.post { notifyListener(isAvailable) }
        }

        private fun notifyListener(available: Boolean) {
            // Posts already queued before `unregister` still run but are dropped here.
            if (!isUnregistered) listener.onServiceChanged(available)
        }

        override fun onDestroy(owner: LifecycleOwner) = unregister()

        /**
         * Idempotent, so a lifecycle `onDestroy` and an explicit call can both happen safely in
         * either order.
         */
        override fun unregister() {
            if (isUnregistered) return
            isUnregistered = true
            listeners -= this
            lifecycle?.removeObserver(this)
        }
    }
}
