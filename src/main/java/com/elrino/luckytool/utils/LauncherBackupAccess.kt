/*
 * Pairs each backup access kind with its URI grant flags; WRITE also carries read permission.
 */
package com.elrino.luckytool.utils

import android.content.Intent

/**
 * 备份操作类型及其标志位。
 */
enum class LauncherBackupAccess(val flags: Int) {
    READ(Intent.FLAG_GRANT_READ_URI_PERMISSION),
    WRITE(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION),
}
