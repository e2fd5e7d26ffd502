/*
 * Groups the theme choices into one immutable value; each field has a default, so AppSettings()
 * alone gives a full setup.
 */
package com.elrino.luckytool.ui.theme

import androidx.compose.runtime.Stable
import com.materialkolor.PaletteStyle
import com.materialkolor.dynamiccolor.ColorSpec

@Stable
data class AppSettings(
    val colorMode: ColorMode = ColorMode.SYSTEM,
    val keyColor: Int = 0,
    val paletteStyle: PaletteStyle = PaletteStyle.TonalSpot,
    val colorSpec: ColorSpec.SpecVersion = ColorSpec.SpecVersion.SPEC_2025,
    val dynamicColor: Boolean = false,
)
