package com.torsazo.yukihookapi.hook.xposed.reload.entity

/**
 * The reload result status of a target process.
 */
enum class ModuleReloadStatus {
    /** Reloaded successfully. */
    SUCCEEDED,

    /** Reload failed. */
    FAILED,

    /** The target process does not support reloading. */
    UNSUPPORTED,

    /** The reload is still in progress. */
    IN_PROGRESS,

    /** The target process died during the reload. */
    PROCESS_DIED,

    /** The reload request was skipped. */
    SKIPPED,
}
