/*
 * Coordinates a module's hot reload as a singleton: callers attach a session bridge, register
 * reloadable components under unique ids plus at most one set of lifecycle callbacks, and then
 * drive either the outgoing side or the incoming side. On the outgoing side, prepare or
 * prepareFailed freezes the session, collects user and per-component state into a
 * ModuleHandoffState, and encodes it for a caller-supplied saver; components are disposed on
 * success and the session is resumed on failure. On the incoming side, beginRestore decodes that
 * state and switches on failure recording, and the restore steps add to a shared failure list that
 * finishRestore turns into one exception. checkValue walks state graphs to enforce what may cross
 * a reload, and component calls are moved to the host main thread when a component asks for it.
 */
package com.torsazo.yukihookapi.hook.xposed.bridge.session

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.torsazo.kavaref.KavaRef.Companion.resolve
import com.torsazo.yukihookapi.YukiHook
import com.torsazo.yukihookapi.hook.xposed.bridge.event.ModuleEventDispatcher
import com.torsazo.yukihookapi.hook.xposed.bridge.session.state.ModuleHandoffState
import com.torsazo.yukihookapi.hook.xposed.reload.lifecycle.ModuleLifecycle
import com.torsazo.yukihookapi.runtime.bridge.session.ModuleSessionBridge
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal object ModuleLifecycleManager {

    /**
     * Pairs a component with the id that keys its saved state in the handoff map.
     */
    private class Component(
        val id: String,
        val instance: ModuleReloadable
    )

    /**
     * Selects checkValue's rules: BUNDLE allows only platform value types and forbids cycles,
     * while REFERENCE allows any graph but rejects anything loaded by the module's class loader.
     */
    private enum class StateKind { BUNDLE, REFERENCE }

    private const val MAIN_THREAD_TIMEOUT_SECONDS = 15L
    private val components = mutableListOf<Component>()
    /**
     * Guarded by its own monitor, because recordRestoreFailure is also handed to the event
     * dispatcher and may be called from elsewhere.
     */
    private val failures = mutableListOf<Throwable>()

    private var session: ModuleSessionBridge? = null
    private var lifecycle: ModuleLifecycle? = null
    /**
     * Starts as a dispatcher without a session; attach replaces it, so components registered
     * earlier keep the instance they got in onAttach.
     */
    var events = ModuleEventDispatcher()
        private set

    /**
     * Volatile so recordRestoreFailure sees the flag set by beginRestore and cleared by
     * finishRestore or abortRestore.
     */
    @Volatile
    private var restoring = false

    fun attach(session: ModuleSessionBridge) {
        this.session = session
        events = ModuleEventDispatcher(session, ::recordRestoreFailure)
    }

    /**
     * Registering the same instance under its id again does nothing; a different instance under a
     * taken id throws IllegalStateException, and a throwing onAttach leaves the component
     * unregistered.
     */
    fun register(id: String, component: ModuleReloadable) {
        val existing = components.find { it.id == id }
        if (existing?.instance === component) return
        check(existing == null) { "Reload component '$id' is already registered." }
        component.onAttach(events)
        components += Component(id, component)
    }

    fun register(lifecycle: ModuleLifecycle) {
        check(this.lifecycle == null) { "Module lifecycle callbacks can only be registered once per module instance." }
        this.lifecycle = lifecycle
    }

    fun checkBundle(bundle: Bundle?) {
        checkValue(bundle, StateKind.BUNDLE)
    }

    fun checkValue(value: Any?) {
        checkValue(value, StateKind.REFERENCE)
    }

    /**
     * Returns false without freezing when no session is attached or canReloadCallback answers
     * false; true means the saver accepted the state, the components were disposed and the session
     * stays frozen.
     */
    fun prepare(extras: Bundle?, saveState: (Any) -> Boolean): Boolean {
        val session = session ?: return false
        checkBundle(extras)
        val lifecycle = lifecycle
        // Comparing with false lets a missing lifecycle or callback count as permission to reload.
        if (lifecycle?.canReloadCallback?.invoke(extras) == false) return false
        // Components get onPrepareReload here, before the freeze, and again after it, just before
        // their state is saved.
        components.forEach { component -> component.instance.call { onPrepareReload() } }
        if (!session.freeze()) return false
        // Once set, an exception thrown by dispose propagates without resuming the session that
        // was already handed off.
        var released = false
        return try {
            val userState = lifecycle?.saveStateCallback?.invoke()
            checkBundle(userState)
            components.forEach { component -> component.instance.call { onPrepareReload() } }
            val handoffState = ModuleHandoffState(
                userState,
                components.associate { component -> component.id to component.instance.call { onSaveState(false) } }
            )
            if (!saveState(ModuleHandoffState.encode(handoffState))) {
                session.resume()
                false
            } else {
                released = true
                dispose()
                true
            }
        } catch (throwable: Throwable) {
            if (!released) session.resume()
            throw throwable
        }
    }

    /**
     * Reload variant that saves no user state and skips canReloadCallback; without a session,
     * freeze is skipped because null is not false. An exception from dispose escapes without
     * resuming the session, since dispose runs outside the try.
     */
    fun prepareFailed(saveState: (Any) -> Boolean): Boolean {
        val session = session
        components.forEach { component -> component.instance.call { onPrepareReload() } }
        if (session?.freeze() == false) return false
        try {
            components.forEach { component -> component.instance.call { onPrepareReload() } }
            val handoffState = ModuleHandoffState(
                null,
                components.associate { component -> component.id to component.instance.call { onSaveState(true) } }
            )
            if (!saveState(ModuleHandoffState.encode(handoffState))) {
                session?.resume()
                return false
            }
        } catch (throwable: Throwable) {
            session?.resume()
            throw throwable
        }
        dispose()
        return true
    }

    fun beginRestore(state: Any): ModuleHandoffState {
        // Every registered id must have an entry, while extra entries in the state are ignored;
        // the getValue calls during restore rely on this check.
        val handoffState = ModuleHandoffState.decode(state)
        components.forEach { component ->
            check(handoffState.components.containsKey(component.id)) {
                "Missing reload component '${component.id}'"
            }
        }
        // Stale failures are cleared before recording starts, so only failures from this restore
        // reach finishRestore.
        synchronized(failures) { failures.clear() }
        restoring = true
        return handoffState
    }

    fun restoreState(state: ModuleHandoffState) {
        // The user state is rechecked as a bundle, and a violation throws here instead of being
        // recorded.
        checkBundle(state.userState)
        lifecycle?.restoreStateCallback?.invoke(state.userState)
    }

    fun prepareRestore(
        appInfo: ApplicationInfo,
        state: ModuleHandoffState
    ) {
        // Each failure is recorded rather than thrown, so one failing component does not stop
        // onPrepareRestore for the rest.
        components.forEach { component ->
            runCatching {
                component.instance.call { onPrepareRestore(appInfo, state.components.getValue(component.id)) }
            }.onFailure(::recordRestoreFailure)
        }
    }

    fun restoreComponents(
        appInfo: ApplicationInfo,
        state: ModuleHandoffState,
        phase: ModuleReloadable.RestorePhase
    ) {
        // Only components whose restorePhase matches run; a PREREQUISITE failure aborts the
        // remaining ones, while other phases record the failure and continue.
        components
            .filter { it.instance.restorePhase == phase }
            .forEach { component ->
                runCatching {
                    component.instance.call { onRestoreState(appInfo, state.components.getValue(component.id)) }
                }.onFailure { failure ->
                    if (phase == ModuleReloadable.RestorePhase.PREREQUISITE) throw failure
                    recordRestoreFailure(failure)
                }
            }
    }

    fun finishRestore(extras: Bundle?) {
        runCatching { lifecycle?.reloadedCallback?.invoke(extras) }.onFailure(::recordRestoreFailure)
        // Recording stops before the list is drained, so nothing is added after the snapshot is
        // taken. For example, three failures give "completed with 3 failure(s)" with the first as
        // cause and the other two suppressed.
        restoring = false
        val failures = synchronized(failures) { failures.toList().also { failures.clear() } }
        if (failures.isEmpty()) return
        throw IllegalStateException("Module reload completed with ${failures.size} failure(s).", failures.first())
            .apply { failures.drop(1).forEach(::addSuppressed) }
    }

    /**
     * Drops collected failures without throwing and closes the session.
     */
    fun abortRestore() {
        restoring = false
        synchronized(failures) { failures.clear() }
        session?.close()
    }

    /**
     * Returns false only when an attached session refuses to freeze; without a session it disposes
     * anyway.
     */
    fun retire(): Boolean {
        if (session?.freeze() == false) return false
        dispose()
        return true
    }

    fun recordRestoreFailure(throwable: Throwable) {
        // Failures outside a restore are dropped silently.
        if (restoring) synchronized(failures) { failures += throwable }
    }

    /**
     * Walks [value] recursively. Bundle state may only hold platform types, references must not
     * point to classes or class loaders that belong to the module.
     */
    private fun checkValue(value: Any?, kind: StateKind) {
        // Null under BUNDLE, where the type check below already stops class-like values before
        // checkClass could be reached.
        val moduleLoader = if (kind == StateKind.REFERENCE) YukiHook::class.java.classLoader else null

        fun checkClass(type: Class<*>) {
            // Array dimensions are stripped first, so String[][] is judged by String's loader. The
            // parent chain is then walked, so a class is rejected whenever the module loader is
            // its loader or any ancestor of it; bootstrap classes have a null loader and pass.
            var loader = generateSequence(type) { it.componentType }.last().classLoader
            while (loader != null) {
                check(loader !== moduleLoader) { "Module state must not refer to a module-defined class: ${type.name}" }
                loader = loader.parent
            }
        }

        fun checkObject(visited: MutableSet<Any>, current: Any?) {
            // Immutable leaves and primitive arrays need neither traversal nor a loader check.
            if (current == null || current is String || current is Boolean || current is Byte ||
                current is Short || current is Int || current is Long || current is Float ||
                current is Double || current is Char || current is BooleanArray || current is ByteArray ||
                current is ShortArray || current is IntArray || current is LongArray ||
                current is FloatArray || current is DoubleArray || current is CharArray
            ) return
            if (kind == StateKind.REFERENCE) checkClass(current.javaClass)
            // Under REFERENCE, a shared or cyclic object seen again is simply skipped; under
            // BUNDLE, it throws IllegalArgumentException.
            if (!visited.add(current)) {
                require(kind != StateKind.BUNDLE) { "Reload state must not contain cycles." }
                return
            }
            // An ArrayList subclass passes this check but is rejected in the Collection branch,
            // which demands the exact class.
            check(kind != StateKind.BUNDLE || current is Bundle || current is Array<*> || current is ArrayList<*>) {
                "Reload state cannot contain ${current.javaClass.name}. Use primitive values or bundles."
            }
            when (current) {
                is Bundle -> {
                    // Bundle's get(String) is resolved through KavaRef, searching superclasses,
                    // and bound to this bundle so each value can be walked by key.
                    val getter = Bundle::class.resolve().method {
                        name = "get"
                        parameters(String::class)
                        superclass()
                    }.first().of(current)
                    current.keySet().forEach { key -> checkObject(visited, getter.invoke<Any?>(key)) }
                }
                is Array<*> -> {
                    if (kind == StateKind.BUNDLE) {
                        val componentType = current.javaClass.componentType
                        // For example, a String array passes while an Integer array is rejected.
                        require(
                            componentType == Any::class.java ||
                                componentType == String::class.java ||
                                componentType == Bundle::class.java
                        ) { "Reload arrays must contain Object, String or Bundle values." }
                    }
                    current.forEach { checkObject(visited, it) }
                }
                is Collection<*> -> {
                    if (kind == StateKind.BUNDLE)
                        require(current.javaClass == ArrayList::class.java) { "Reload lists must not be module-defined subclasses." }
                    current.forEach { checkObject(visited, it) }
                }
                is Map<*, *> -> for ((key, item) in current) {
                    checkObject(visited, key)
                    checkObject(visited, item)
                }
                is Class<*> -> checkClass(current)
                is Method -> {
                    checkClass(current.declaringClass)
                    checkClass(current.returnType)
                    current.parameterTypes.forEach { checkClass(it) }
                    current.exceptionTypes.forEach { checkClass(it) }
                }
                is Constructor<*> -> {
                    checkClass(current.declaringClass)
                    current.parameterTypes.forEach { checkClass(it) }
                    current.exceptionTypes.forEach { checkClass(it) }
                }
                is Field -> {
                    checkClass(current.declaringClass)
                    checkClass(current.type)
                }
                is ClassLoader -> {
                    var loader: ClassLoader? = current
                    while (loader != null) {
                        check(loader !== moduleLoader) { "Module state must not contain the module class loader." }
                        loader = loader.parent
                    }
                }
            }
            // Removing the node on exit keeps only the current path in the set under BUNDLE, so an
            // acyclic shared sub-bundle passes and only a real cycle fails.
            if (kind == StateKind.BUNDLE) visited.remove(current)
        }

        // An identity set tracks distinct but equal objects separately and never calls their
        // equals methods.
        checkObject(Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()), value)
    }

    /**
     * Runs disposeCallback, then every component's onDispose, continuing past failures; the first
     * failure is thrown at the end with later distinct ones attached as suppressed.
     */
    private fun dispose() {
        var failure: Throwable? = null
        fun release(block: () -> Unit) {
            runCatching(block).onFailure { throwable ->
                if (failure == null) failure = throwable
                else if (failure !== throwable) failure?.addSuppressed(throwable)
            }
        }
        release { lifecycle?.disposeCallback?.invoke() }
        components.forEach { component -> release { component.instance.call { onDispose() } } }
        failure?.let { throw it }
    }

    private fun <R> ModuleReloadable.call(block: ModuleReloadable.() -> R): R =
        if (requiresMainThread) mainThread { block() } else block()

    private fun <R> mainThread(block: () -> R): R {
        // Running inline on the main thread avoids a thread blocking while it waits for a task
        // queued to itself.
        if (Looper.myLooper() == Looper.getMainLooper()) return block()
        val task = FutureTask { block() }
        // post returns false when the main looper is quitting, and that turns into an
        // IllegalStateException.
        check(Handler(Looper.getMainLooper()).post(task)) { "The host main thread is unavailable." }
        return try {
            task.get(MAIN_THREAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        } catch (exception: ExecutionException) {
            // Unwrapping lets the caller see the block's own exception.
            throw exception.cause ?: exception
        } catch (exception: TimeoutException) {
            // Cancelling without interrupting means a block that is already running keeps going
            // after the timeout is reported.
            task.cancel(false)
            throw IllegalStateException("The host main thread did not respond within $MAIN_THREAD_TIMEOUT_SECONDS seconds.", exception)
        }
    }
}
