package com.elrino.luckytool.utils

/** 快照的尝试序号与总尝试次数 */
data class LauncherBackupHint(val attempt: Int, val total: Int)
