/*
 * Builds the app theme from one AppSettings value by nesting a Miuix theme and a Material
 * expressive theme, so both widget sets share one light/dark decision and one content colour. The
 * colour mode decides darkness. The palette style is matched by enum name onto Miuix's styles, and
 * the colour spec picks the 2025 or 2021 variant. The seed comes from a custom key colour, or from
 * the system accent in Monet modes. The Miuix controller is remembered per settings and darkness.
 * The window appearance is set before the themes compose.
 */
package com.elrino.luckytool.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialExpressiveTheme
import androidx.compose.material3.MotionScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.materialkolor.dynamiccolor.ColorSpec
import top.yukonga.miuix.kmp.theme.ColorSchemeMode
import top.yukonga.miuix.kmp.theme.LocalContentColor
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.theme.ThemeColorSpec
import top.yukonga.miuix.kmp.theme.ThemeController
import top.yukonga.miuix.kmp.theme.ThemePaletteStyle
import androidx.compose.material3.LocalContentColor as MaterialLocalContentColor

@Composable
fun MiuixLuckyTheme(
    appSettings: AppSettings,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val mode = appSettings.colorMode
    val darkTheme = resolveDarkTheme(mode)
    val paletteStyle =
        remember(appSettings.paletteStyle) {
            // valueOf matches by name, so a palette style with no Miuix constant of the same name
            // throws, and the throw is caught, giving TonalSpot. The remember key means the lookup
            // reruns only when the style changes.
            runCatching { ThemePaletteStyle.valueOf(appSettings.paletteStyle.name) }
                .getOrDefault(ThemePaletteStyle.TonalSpot)
        }
    val miuixColorSpec =
        if (appSettings.colorSpec.effectiveFor(appSettings.paletteStyle) == ColorSpec.SpecVersion.SPEC_2025) {
            ThemeColorSpec.Spec2025
        } else {
            ThemeColorSpec.Spec2021
        }
    val seedColor =
        when {
            // A non-zero key colour wins even in Monet modes; 0 means "no custom seed", and a
            // non-Monet mode with 0 leaves Miuix without a seed.
            appSettings.keyColor != 0 -> Color(appSettings.keyColor)
            mode.isMonet() -> systemAccentSeed(context, darkTheme)
            else -> null
        }
    val controller =
        remember(appSettings, darkTheme) {
            val colorMode =
                when (mode) {
                    ColorMode.SYSTEM -> ColorSchemeMode.System
                    ColorMode.LIGHT -> ColorSchemeMode.Light
                    // The AMOLED variants collapse to plain Dark for Miuix; the AMOLED choice
                    // reaches only the Material scheme, through isAmoled below.
                    ColorMode.DARK, ColorMode.DARK_AMOLED -> ColorSchemeMode.Dark
                    ColorMode.MONET_SYSTEM -> ColorSchemeMode.MonetSystem
                    ColorMode.MONET_LIGHT -> ColorSchemeMode.MonetLight
                    ColorMode.MONET_DARK, ColorMode.MONET_DARK_AMOLED -> ColorSchemeMode.MonetDark
                }
            ThemeController(
                colorSchemeMode = colorMode,
                keyColor = seedColor,
                themeColorSpec = miuixColorSpec,
                paletteStyle = paletteStyle,
                isDark = darkTheme,
            )
        }
    themeWindowAppearance(darkTheme)
    // Monet modes build the Material scheme with dynamic colour enabled.
    val settings = if (mode.isMonet()) appSettings.copy(dynamicColor = true) else appSettings
    MiuixTheme(controller = controller) {
        // Read inside MiuixTheme, so onBackground comes from the controller built above.
        CompositionLocalProvider(LocalContentColor provides MiuixTheme.colorScheme.onBackground) {
            MaterialExpressiveTheme(
                colorScheme =
                    rememberLuckyColorScheme(
                        rememberSeedColor(settings, darkTheme),
                        darkTheme,
                        mode.isAmoled(),
                        appSettings.paletteStyle,
                        appSettings.colorSpec,
                    ).animateAsState(),
                motionScheme = MotionScheme.expressive(),
            ) {
                // Material's own content colour is also pointed at the Miuix onBackground, so
                // Material text and icons match Miuix content instead of the Material scheme's.
                CompositionLocalProvider(
                    MaterialLocalContentColor provides MiuixTheme.colorScheme.onBackground,
                    content = content,
                )
            }
        }
    }
}

// Whether the system is currently in dark mode.
@Composable
@ReadOnlyComposable
fun isSystemDarkNow(): Boolean = isSystemInDarkTheme()
