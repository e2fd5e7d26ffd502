/*
 * Holds the auto-backup setting keys and the allowed interval choices, in hours.
 */
package com.elrino.luckytool.utils

/**
 * 启动器备份的配置键。
 */
object LauncherBackupPrefs {

    const val KEY_AUTO_ENABLED = "launcher_backup_auto_enabled"
    const val KEY_AUTO_INTERVAL = "launcher_backup_auto_interval"

    /** 自动备份间隔可选档位（小时） */
    val INTERVAL_HOURS = intArrayOf(6, 12, 24, 48)

    /** 默认间隔 */
    const val DEFAULT_INTERVAL_HOURS = 24

    /**
     * Trims, then parses; null, non-numeric or unlisted input such as " 36 " falls back to 24,
     * while " 12 " yields 12.
     */
    fun intervalHours(value: String?): Int =
        value?.trim()?.toIntOrNull()?.takeIf { it in INTERVAL_HOURS } ?: DEFAULT_INTERVAL_HOURS
}
