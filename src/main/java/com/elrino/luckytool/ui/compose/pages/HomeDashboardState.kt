package com.elrino.luckytool.ui.compose.pages

import com.elrino.luckytool.utils.DeviceInfoEntry

/** 首页数据 */
data class HomeDashboardState(
    val moduleActive: Boolean,
    val moduleVersion: String,
    val rootVersion: String? = null,
    val frameworkVersion: String? = null,
    val deviceInfo: List<DeviceInfoEntry>? = null,
    val updateVersion: String? = null,
    val showNotice: Boolean = false,
)
