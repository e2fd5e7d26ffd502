package com.elrino.luckytool.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf

/** 界面风格：Material 或 miuix。 */
enum class UiMode { Material, Miuix }

/** 当前界面风格，由外壳按设置提供。 */
val LocalUiMode = staticCompositionLocalOf { UiMode.Miuix }
