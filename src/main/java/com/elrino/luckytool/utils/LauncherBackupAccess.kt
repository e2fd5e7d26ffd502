package com.elrino.luckytool.utils

/**
 * 备份操作类型及其标志位。
 */
enum class LauncherBackupAccess(val flags: Int) {
    READ(1),
    /**
     * The value 3 includes bit 1, so a test for READ's flag also matches WRITE.
     */
    WRITE(3),
}
