package com.torsazo.yukihookapi.hook.xposed.reload.entity

/**
 * The reload result of one target process.
 * @param target original framework target.
 * @param status result status.
 * @param message optional error or skip message.
 */
data class ModuleReloadResult internal constructor(
    val target: ModuleTarget,
    val status: ModuleReloadStatus,
    val message: String?,
)
