package com.torsazo.yukihookapi.hook.xposed.reload.entity

import com.torsazo.yukihookapi.runtime.bridge.session.ModuleReloadBridge

/**
 * The status of one process running a module instance.
 */
class ModuleTarget internal constructor(
    internal val handle: ModuleReloadBridge.Target,
) {

    /** Target process uid. */
    val uid: Int get() = handle.uid

    /** Target process id. */
    val pid: Int get() = handle.pid

    /** Target process name. */
    val processName: String get() = handle.processName

    /** Synchronization state of the target process. */
    val state: State get() = State.valueOf(handle.state.name)

    /** The module version loaded in the target process. */
    val loadedVersionCode: Long get() = handle.loadedVersionCode

    /**
     * Each property reads the handle on every call, so the text shows the handle at the moment of
     * printing. State goes through State.valueOf, which throws if the handle reports a name
     * missing from State.
     */
    override fun toString(): String =
        "ModuleTarget(uid=$uid, pid=$pid, processName='$processName', " +
            "state=$state, loadedVersionCode=$loadedVersionCode)"

    /**
     * The module synchronization state of a target process.
     */
    enum class State {
        /** Up to date. */
        UP_TO_DATE,

        /** Stale and ready to reload. */
        STALE,

        /** Reloading. */
        RELOADING,

        /** Reload failed. */
        FAILED,
    }
}
