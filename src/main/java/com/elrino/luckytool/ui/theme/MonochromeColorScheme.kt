/*
 * Supplies a grey-scale Material colour scheme for when the settings give no colour source, plus a
 * composition local that marks the monochrome look as active. usesMonochrome holds only while
 * dynamic colour is off and keyColor is 0, so turning on either one leaves monochrome.
 * monochromeColorScheme picks one of two fixed tables by darkness, then hands the result to
 * amoledBackground with a flag that is true only for dark AMOLED. Because the local is static,
 * changing its provided value recomposes the whole subtree under the provider instead of tracking
 * individual reads.
 */
package com.elrino.luckytool.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Whether the monochrome appearance is active; `false` unless provided.
 */
val LocalMonochromeAppearance: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Whether the settings leave colour to the monochrome scheme — dynamic colour
 * off and no custom seed.
 */
val AppSettings.usesMonochrome: Boolean get() = !dynamicColor && keyColor == 0

/**
 * The app's grey-scale colour scheme, with the AMOLED background applied when
 * both [isDark] and [isAmoled] are set.
 */
fun monochromeColorScheme(
    isDark: Boolean,
    isAmoled: Boolean = false,
): ColorScheme {
    // Each slot passed here replaces the library's default for that role, which would otherwise
    // carry the baseline hues; slots not passed keep those defaults.
    val scheme =
        if (isDark) {
            // In the dark table, background and surfaceContainerLowest are opaque black, and the
            // container surfaces rise in lightness from Low (0x15) through plain (0x19) and High
            // (0x24) to Highest (0x30). Primary is near-white with near-black onPrimary, the
            // reverse of the light table. Error and its container take the same values as primary
            // and its container, so error states here are told apart by layout or text, not hue.
            darkColorScheme(
                primary = Color(0xFFF4F4F4),
                onPrimary = Color(0xFF141414),
                primaryContainer = Color(0xFF353535),
                onPrimaryContainer = Color(0xFFFFFFFF),
                inversePrimary = Color(0xFF171717),
                secondary = Color(0xFFD0D0D0),
                onSecondary = Color(0xFF202020),
                secondaryContainer = Color(0xFF353535),
                onSecondaryContainer = Color(0xFFF4F4F4),
                tertiary = Color(0xFFB8B8B8),
                onTertiary = Color(0xFF202020),
                tertiaryContainer = Color(0xFF3D3D3D),
                onTertiaryContainer = Color(0xFFFFFFFF),
                background = Color(0xFF000000),
                onBackground = Color(0xFFF4F4F4),
                surface = Color(0xFF101010),
                onSurface = Color(0xFFF4F4F4),
                surfaceVariant = Color(0xFF272727),
                onSurfaceVariant = Color(0xFFB8B8B8),
                surfaceTint = Color(0xFFF4F4F4),
                inverseSurface = Color(0xFFE8E8E8),
                inverseOnSurface = Color(0xFF171717),
                // The error colours stay monochrome like the rest.
                error = Color(0xFFF4F4F4),
                onError = Color(0xFF141414),
                errorContainer = Color(0xFF353535),
                onErrorContainer = Color(0xFFFFFFFF),
                outline = Color(0xFF909090),
                outlineVariant = Color(0xFF484848),
                scrim = Color(0xFF000000),
                surfaceBright = Color(0xFF252525),
                surfaceContainer = Color(0xFF191919),
                surfaceContainerHigh = Color(0xFF242424),
                surfaceContainerHighest = Color(0xFF303030),
                surfaceContainerLow = Color(0xFF151515),
                surfaceContainerLowest = Color(0xFF000000),
                surfaceDim = Color(0xFF101010),
                primaryFixed = Color(0xFFE8E8E8),
                primaryFixedDim = Color(0xFFC8C8C8),
                onPrimaryFixed = Color(0xFF111111),
                onPrimaryFixedVariant = Color(0xFF454545),
                secondaryFixed = Color(0xFFE8E8E8),
                secondaryFixedDim = Color(0xFFC8C8C8),
                onSecondaryFixed = Color(0xFF111111),
                onSecondaryFixedVariant = Color(0xFF454545),
                tertiaryFixed = Color(0xFFE8E8E8),
                tertiaryFixedDim = Color(0xFFC8C8C8),
                onTertiaryFixed = Color(0xFF111111),
                onTertiaryFixedVariant = Color(0xFF454545),
            )
        } else {
            // The light table mirrors the dark one: primary is near-black on white, and the
            // containers darken from Lowest (0xFFFFFF) through Low, plain and High to Highest
            // (0xE6E6E6). The fixed and onFixed roles take the same values in both tables, so they
            // do not change between light and dark.
            lightColorScheme(
                primary = Color(0xFF171717),
                onPrimary = Color(0xFFFFFFFF),
                primaryContainer = Color(0xFFE8E8E8),
                onPrimaryContainer = Color(0xFF111111),
                inversePrimary = Color(0xFFE8E8E8),
                secondary = Color(0xFF454545),
                onSecondary = Color(0xFFFFFFFF),
                secondaryContainer = Color(0xFFE8E8E8),
                onSecondaryContainer = Color(0xFF171717),
                tertiary = Color(0xFF626262),
                onTertiary = Color(0xFFFFFFFF),
                tertiaryContainer = Color(0xFFECECEC),
                onTertiaryContainer = Color(0xFF171717),
                background = Color(0xFFF7F7F7),
                onBackground = Color(0xFF171717),
                surface = Color(0xFFFFFFFF),
                onSurface = Color(0xFF171717),
                surfaceVariant = Color(0xFFF1F1F1),
                onSurfaceVariant = Color(0xFF626262),
                surfaceTint = Color(0xFF171717),
                inverseSurface = Color(0xFF303030),
                inverseOnSurface = Color(0xFFF4F4F4),
                // The error colours stay monochrome like the rest.
                error = Color(0xFF171717),
                onError = Color(0xFFFFFFFF),
                errorContainer = Color(0xFFE0E0E0),
                onErrorContainer = Color(0xFF111111),
                outline = Color(0xFF747474),
                outlineVariant = Color(0xFFC8C8C8),
                scrim = Color(0xFF000000),
                surfaceBright = Color(0xFFFFFFFF),
                surfaceContainer = Color(0xFFF2F2F2),
                surfaceContainerHigh = Color(0xFFECECEC),
                surfaceContainerHighest = Color(0xFFE6E6E6),
                surfaceContainerLow = Color(0xFFF7F7F7),
                surfaceContainerLowest = Color(0xFFFFFFFF),
                surfaceDim = Color(0xFFDEDEDE),
                primaryFixed = Color(0xFFE8E8E8),
                primaryFixedDim = Color(0xFFC8C8C8),
                onPrimaryFixed = Color(0xFF111111),
                onPrimaryFixedVariant = Color(0xFF454545),
                secondaryFixed = Color(0xFFE8E8E8),
                secondaryFixedDim = Color(0xFFC8C8C8),
                onSecondaryFixed = Color(0xFF111111),
                onSecondaryFixedVariant = Color(0xFF454545),
                tertiaryFixed = Color(0xFFE8E8E8),
                tertiaryFixedDim = Color(0xFFC8C8C8),
                onTertiaryFixed = Color(0xFF111111),
                onTertiaryFixedVariant = Color(0xFF454545),
            )
        }

    // The flag is true only when the scheme is dark and AMOLED was asked for. A light scheme, or a
    // caller that leaves isAmoled at its default of false, passes false. Example: isDark = true,
    // isAmoled = false gives false.
    return scheme.amoledBackground(isDark && isAmoled)
}
