package com.elrino.luckytool.ui.shell

/** 壳层可调选项。 */
data class ShellSettings(
    val navigationBadge: Boolean = true,
    val predictiveBack: Boolean = true,
    val swipeDismiss: Boolean = true,
    val pagerInterceptionMode: Int = 1,
    val pageScale: Float = 1.0f,
    val moduleDescriptionMaxLines: Int = 4,
    val enableBlur: Boolean = false,
    val enableFloatingBottomBar: Boolean = false,
    val floatingBottomBarStyle: FloatingBottomBarStyle = FloatingBottomBarStyle.Miuix,
    val categoryBadgeColors: Boolean = false,
)
