package com.torsazo.yukihookapi.runtime.libxposed.entry

import com.torsazo.yukihookapi.hook.xposed.bridge.caller.YukiHookModuleCaller
import com.torsazo.yukihookapi.hook.xposed.bridge.event.YukiHookLibXposedEvent
import com.torsazo.yukihookapi.runtime.bridge.session.ModuleReloadPolicy
import com.torsazo.yukihookapi.runtime.libxposed.LibXposedHookApi
import com.torsazo.yukihookapi.runtime.libxposed.LibXposedModuleSession
import com.torsazo.yukihookapi.runtime.libxposed.entry.base.LibXposedBaseEntry
import com.torsazo.yukihookapi.runtime.state.ModuleStateSpec
import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModuleInterface.HotReloadedParam
import io.github.libxposed.api.XposedModuleInterface.HotReloadingParam
import io.github.libxposed.api.XposedModuleInterface.ModuleLoadedParam

/** Bridges libxposed API 102 callbacks and optional managed hot-reload state handoff. */
abstract class LibXposed102Entry : LibXposedBaseEntry() {

    private companion object {
        /** First libxposed API version for which hot reload is enabled. */
        const val HOT_RELOAD_API_VERSION = 102
    }

    /** Whether a framework handoff payload is still pending. */
    private var hasPendingHandoff = false

    /** Raw framework handoff state kept until the reload completes. */
    private var pendingHandoff: Any? = null

    /** Hot-reload retention requested by this module entry. */
    protected open val hotReload: ModuleReloadPolicy = ModuleReloadPolicy.NONE

    /** Hot-reload retention active for the initialized framework API version. */
    private val activeHotReload
        get() = if (apiVersion >= HOT_RELOAD_API_VERSION) hotReload else ModuleReloadPolicy.NONE

    /** Private state retention affects the shared package-load context lifetime. */
    override val retainPackageContexts get() = activeHotReload != ModuleReloadPolicy.NONE

    /** Prepare this module instance for hot reload according to its effective lifecycle support. */
    override fun onHotReloading(param: HotReloadingParam): Boolean {
        // Below API 102, or with the NONE policy, this returns false and the reload is declined.
        if (activeHotReload == ModuleReloadPolicy.NONE) return false
        // Pending is cleared only when onHotReloaded succeeds. Here the earlier payload is handed
        // back unchanged after the failed restore is retired.
        if (hasPendingHandoff) {
            if (!YukiHookModuleCaller.callRetireFailedRestore()) return false
            param.setSavedInstanceState(pendingHandoff)
            hasPendingHandoff = false
            pendingHandoff = null
            return true
        }
        // An uninitialized module hands off managed state only, with null native state. It stays
        // pending so a later reload can resend it.
        if (!initialized) return YukiHookModuleCaller.callPrepareFailedModule(
            appInfo = moduleApplicationInfo
        ) { managedState ->
            val encoded = HandoffState.encode(HandoffState.fromManagedState(managedState, null))
            param.setSavedInstanceState(encoded)
            pendingHandoff = encoded
            hasPendingHandoff = true
            true
        }
        return YukiHookModuleCaller.callPrepareReloadModule(
            extras = param.extras
        ) { managedState ->
            var nativeState: Any? = null
            // Captures whatever the event handler saves so it can be placed in the envelope.
            val nativeParam = object : HotReloadingParam by param {
                override fun setSavedInstanceState(outState: Any?) {
                    param.setSavedInstanceState(outState)
                    nativeState = outState
                }
            }
            // No handler counts as consent, and a handler returning false vetoes the reload.
            if (!YukiHookLibXposedEvent.hotReloading.let { it == null || it(this, nativeParam) })
                return@callPrepareReloadModule false
            // This overwrites the handler's saved value with the envelope [1, managed, native].
            param.setSavedInstanceState(HandoffState.encode(HandoffState.fromManagedState(managedState, nativeState)))
            true
        }
    }

    /** Collect restored registrations, then unhook replaced registrations without overlapping owners. */
    override fun onHotReloaded(param: HotReloadedParam) {
        // The payload is stored as pending first, so a failed restore leaves it for the next
        // onHotReloading.
        pendingHandoff = param.savedInstanceState
        hasPendingHandoff = true
        runCatching {
            attachRuntime(isReload = true)
            parseProcessName(param as ModuleLoadedParam)
            val state = HandoffState.decode(pendingHandoff)
            var restoreFailure: Throwable? = null
            initialized = YukiHookModuleCaller.callRestoreModule(
                createHookEntry = ::createHookEntry,
                appInfo = moduleApplicationInfo,
                state = state.managedState,
                onFailure = { restoreFailure = it }
            )
            // The failure captured from the callback is rethrown when present. Otherwise a generic
            // error is thrown.
            if (!initialized) throw restoreFailure ?: error("Module restoration failed without a cause.")
            // Handles whose id starts with "YukiHook:" are hidden from the event handler, but all
            // old handles are still unhooked below.
            val nativeParam = object : HotReloadedParam by param {
                override fun getSavedInstanceState(): Any? = state.nativeState
                override fun getOldHookHandles(): List<XposedInterface.HookHandle> = param.oldHookHandles
                    .filter { it.id?.startsWith("YukiHook:") != true }
            }
            // A failing hotReloaded handler is recorded but does not fail the restore.
            runCatching { YukiHookLibXposedEvent.hotReloaded?.invoke(this, nativeParam) }
                .onFailure(YukiHookModuleCaller::callRecordRestoreFailure)
            YukiHookModuleCaller.callFinishRestoreModule(param.extras)
        }.also { result ->
            param.oldHookHandles.forEach { handle ->
                runCatching(handle::unhook).onFailure(YukiHookModuleCaller::callRecordRestoreFailure)
            }
            // Old handles are unhooked on success and on failure. On failure the module is marked
            // uninitialized and the restore is aborted before getOrThrow rethrows.
            result.onFailure {
                initialized = false
                YukiHookModuleCaller.callAbortRestoreModule()
            }
        }.getOrThrow()
        // Reached only when the restore succeeded.
        hasPendingHandoff = false
        pendingHandoff = null
    }

    /** Attach the mandatory session boundary only for supported reload participation. */
    final override fun attachRuntime() = attachRuntime(isReload = false)

    /** Roll back the pending reload registration set when module setup fails. */
    final override fun onInitializationFailed() {
        if (activeHotReload != ModuleReloadPolicy.NONE) YukiHookModuleCaller.callAbortRestoreModule()
    }

    /** Expose the installed session only when APIs 102 and newer may use it. */
    private fun attachRuntime(isReload: Boolean) {
        // A reload always gets a session. A first load gets one only when a reload policy is
        // active.
        val session = if (isReload || activeHotReload != ModuleReloadPolicy.NONE) LibXposedModuleSession() else null
        val api = LibXposedHookApi(this, session)
        // With a session, the object returned by the caller is attached in place of api.
        api.attach(session?.let { YukiHookModuleCaller.callAttachModuleSession(it, api) } ?: api)
    }

    /** Preserve the framework-owned restoration payload and the managed state together. */
    private data class HandoffState(val managedState: Array<Any?>, val nativeState: Any?) {

        /**
         * Arrays are compared by content, because the default data class equals compares array
         * references.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as HandoffState
            if (!managedState.contentEquals(other.managedState)) return false
            if (nativeState != other.nativeState) return false
            return true
        }

        override fun hashCode(): Int {
            var result = managedState.contentHashCode()
            result = 31 * result + (nativeState?.hashCode() ?: 0)
            return result
        }

        /** Own the managed reload state encoding for this module entry. */
        companion object : ModuleStateSpec<HandoffState> {

            /** Encoding version for the aggregate entry payload handed to framework. */
            private const val SCHEMA_VERSION = 1

            /** Require the payload originally created by YukiHookAPI itself. */
            fun fromManagedState(managedState: Any?, nativeState: Any?) = HandoffState(
                managedState as? Array<Any?> ?: error("Invalid YukiHook reload state."), nativeState
            )

            /** Decode the supported entry-level envelope exchanged with libxposed. */
            override fun decode(encoded: Any?): HandoffState {
                val envelope = encoded as? Array<Any?> ?: error("Missing module reload state.")
                // The version is checked before the size, so a different schema reports its
                // version instead of a generic error.
                if (envelope.getOrNull(0) != SCHEMA_VERSION) {
                    val version = envelope.getOrNull(0) as? Int
                    error(
                        "Unsupported YukiHook reload state schema ${version ?: "unknown"}, " +
                            "the current schema is $SCHEMA_VERSION. Restart the host to apply this module update."
                    )
                }
                // The envelope must be exactly [version, managed, native].
                if (envelope.size != 3) error("Invalid module reload state.")
                val managedState = envelope[1] as? Array<Any?> ?: error("Missing YukiHook reload state.")
                return HandoffState(managedState, envelope[2])
            }

            /** Encode the supported versioned entry-level envelope. */
            override fun encode(state: HandoffState) = arrayOf<Any?>(
                SCHEMA_VERSION,
                state.managedState,
                state.nativeState
            )
        }
    }
}
