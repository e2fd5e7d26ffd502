/*
 * Builds the theme page, which edits colour and shell settings stored under ThemePrefs.PREFS_NAME.
 * Each composition reads ThemePrefs.revision, and appSettings and shellSettings are remembered on
 * it, so a change in revision makes the page read the stored values again. Rows are declared
 * through PageScopeScreen's builder: string choices go through PendingChoice and
 * PendingChoiceDialog, colour mode and key colour are written with putInt, and the switches and
 * slider store their own keys and then call notify. The page scale is edited in a separate
 * MiuixScaleDialog composed below the scaffold.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.ChoiceItem
import com.elrino.luckytool.ui.compose.components.material.MaterialPageScaffold
import com.elrino.luckytool.ui.compose.components.miuix.MiuixScaleDialog
import com.elrino.luckytool.ui.shell.FloatingBottomBarStyle
import com.elrino.luckytool.ui.theme.ColorMode
import com.elrino.luckytool.ui.theme.ThemePrefs
import com.elrino.luckytool.ui.theme.isInDarkTheme
import com.elrino.luckytool.utils.PrefState
import com.elrino.luckytool.utils.putInt
import com.materialkolor.PaletteStyle
import com.materialkolor.dynamiccolor.ColorSpec
import com.elrino.luckytool.ui.compose.pages.ThemeScreenSingletons as Pieces

/** 主色色块：0 表示不设主色（单色或系统取色），其后为预设种子色。 */
private val KeyColors = listOf(
    0, 0xFF1A73E8.toInt(), 0xFF6750A4.toInt(), 0xFFE91E63.toInt(), 0xFFF44336.toInt(), 0xFFFF9800.toInt(),
    0xFFFFC107.toInt(), 0xFF4CAF50.toInt(), 0xFF009688.toInt(), 0xFF00BCD4.toInt(), 0xFF795548.toInt(), 0xFF607D8B.toInt(),
)

/** 明暗模式的可选项（不含 Monet 变体，Monet 由单独的开关叠加）。 */
private val BaseColorModes = listOf(ColorMode.SYSTEM, ColorMode.LIGHT, ColorMode.DARK, ColorMode.DARK_AMOLED)

/**
 * 主题页：明暗模式、动态取色、主色、配色风格与规范、分类角标颜色、模糊、悬浮底栏及其样式、
 * 预测性返回、滑动关闭、页面缩放、描述最大行数。每次写入 SettingsPrefs 后通知外壳立即重读。
 */
@Composable
fun ThemeScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { PrefState.of(context, ThemePrefs.PREFS_NAME) }
    // Two views of the same file: prefs is the PrefState the row builders bind to, while
    // sharedPrefs is handed to ThemePrefs to build the settings objects.
    val sharedPrefs = remember { PrefState.prefs(context, ThemePrefs.PREFS_NAME) }
    val revision = ThemePrefs.revision
    // Keyed on revision, so both settings objects are rebuilt only when revision changes, not on
    // every recomposition.
    val appSettings = remember(revision) { ThemePrefs.appSettings(sharedPrefs) }
    val shellSettings = remember(revision) { ThemePrefs.shellSettings(sharedPrefs) }
    val isDark = isInDarkTheme()
    // These two states have no remember key, so they take the stored values from the first
    // composition and afterwards follow direct writes such as the Monet switch's, not revision.
    val dynamicColor = remember { mutableStateOf(appSettings.dynamicColor) }
    val keyColor = remember { mutableIntStateOf(appSettings.keyColor) }
    // The swatch content is recreated when appSettings or the dark-theme flag changes, and it
    // shares the dynamicColor and keyColor states with this page.
    val swatch = remember(appSettings, isDark) {
        ThemeScreenItemContent(KeyColors, appSettings, isDark, context, dynamicColor, keyColor)
    }
    var choice by remember { mutableStateOf<PendingChoice?>(null) }
    var showScale by remember { mutableStateOf(false) }
    val colorMode = appSettings.colorMode

    // Labels exist only for the four base modes, so a Monet mode is looked up through
    // toNonMonetMode first; getValue throws for a key that is missing from the map.
    val modeLabels = mapOf(
        ColorMode.SYSTEM to stringResource(R.string.settings_theme_mode_system),
        ColorMode.LIGHT to stringResource(R.string.settings_theme_mode_light),
        ColorMode.DARK to stringResource(R.string.settings_theme_mode_dark),
        ColorMode.DARK_AMOLED to stringResource(R.string.dark_theme_on_amoled),
    )
    val darkThemeTitle = stringResource(R.string.dark_theme)
    val monetTitle = stringResource(R.string.settings_monet)
    val keyColorTitle = stringResource(R.string.settings_key_color)
    val colorStyleTitle = stringResource(R.string.settings_color_style)
    val colorSpecTitle = stringResource(R.string.settings_color_spec)
    val badgeTitle = stringResource(R.string.settings_category_badge_colors)
    val blurTitle = stringResource(R.string.settings_enable_blur)
    val floatingTitle = stringResource(R.string.settings_floating_bottom_bar)
    val floatingStyleTitle = stringResource(R.string.settings_floating_bottom_bar_style)
    val floatingStyleLabels = listOf(
        stringResource(R.string.settings_floating_style_miuix),
        stringResource(R.string.settings_floating_style_ios),
    )
    val predictiveBackTitle = stringResource(R.string.settings_enable_predictive_back)
    val swipeTitle = stringResource(R.string.settings_enable_swipe_dismiss)
    val scaleTitle = stringResource(R.string.settings_page_scale)
    val maxLinesTitle = stringResource(R.string.settings_module_description_max_lines)
    // One lambda shared by the switches and the slider: the new value is ignored and only a reread
    // is requested.
    val notify: (Any) -> Unit = { ThemePrefs.notifyChanged() }

    MaterialPageScaffold(title = stringResource(R.string.settings_theme), onBack = onBack) { innerPadding ->
        PageScopeScreen(innerPadding, prefs) {
            // A string setting picked in a single-choice dialog; the pick is stored, then applied.
            fun choiceRow(
                title: String, leading: @Composable () -> Unit, key: String, items: List<ChoiceItem>, current: String,
                enabled: Boolean = true,
            ) = click(
                title = title, summary = items.firstOrNull { it.key == current }?.title, leading = leading, enabled = enabled,
                onClick = {
                    choice = PendingChoice(title, items, current) { picked ->
                        prefs.set(key, picked)
                        ThemePrefs.notifyChanged()
                    }
                },
            )
            val modeLabel = modeLabels.getValue(colorMode.toNonMonetMode())
            // Choice keys are each base mode's numeric value turned into a string, and the confirm
            // callback turns the key back with toInt and fromValue.
            click(title = darkThemeTitle, summary = modeLabel, onClick = {
                choice = PendingChoice(
                    darkThemeTitle,
                    BaseColorModes.map { ChoiceItem(key = it.value.toString(), title = modeLabels.getValue(it)) },
                    colorMode.toNonMonetMode().value.toString(),
                ) { key ->
                    // The Monet switch is kept: a Monet mode stays Monet with the new base.
                    val base = ColorMode.fromValue(key.toInt())
                    // Example: if the stored mode is a Monet one and DARK is picked,
                    // DARK.toMonetMode() is saved; from a non-Monet mode, DARK itself is saved.
                    val mode = if (colorMode.isMonet()) base.toMonetMode() else base
                    // Written with putInt rather than prefs.set, so the colour mode is stored as
                    // an Int value.
                    putInt(context, ThemePrefs.PREFS_NAME, ThemePrefs.KEY_COLOR_MODE, mode.value)
                    ThemePrefs.notifyChanged()
                }
            })
            // Dynamic colour turns the mode into its Monet variant and drops the custom key colour,
            // which would otherwise win over the system accent.
            switch(
                key = ThemePrefs.KEY_DYNAMIC_COLOR,
                title = monetTitle,
                leading = Pieces.monetIcon,
                onChange = { on ->
                    putInt(context, ThemePrefs.PREFS_NAME, ThemePrefs.KEY_COLOR_MODE,
                        (if (on) colorMode.toMonetMode() else colorMode.toNonMonetMode()).value)
                    if (on) {
                        // Setting the state to 0 redraws the swatch row at once, and 0 is the
                        // first KeyColors entry, which stands for no key colour.
                        keyColor.intValue = 0
                        putInt(context, ThemePrefs.PREFS_NAME, ThemePrefs.KEY_KEY_COLOR, 0)
                    }
                    dynamicColor.value = on
                    ThemePrefs.notifyChanged()
                },
            )
            // A custom row that draws its own icon and title line above a horizontally scrolling
            // row with one swatch per KeyColors entry.
            custom(key = ThemePrefs.KEY_KEY_COLOR, title = keyColorTitle) {
                Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
                    Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Pieces.keyColorIcon()
                        Text(keyColorTitle)
                    }
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // Index i is drawn by the remembered swatch content, and the item keys and
                        // content types are built from the same KeyColors list.
                        items(
                            count = KeyColors.size,
                            key = ThemeScreenItemKey({ it }, KeyColors),
                            contentType = ThemeScreenItemContentType(ThemeScreenNullContentType, KeyColors),
                        ) { index -> swatch(this, index) }
                    }
                }
            }
            // Keys and titles are both the enum entry names, and the current value is appSettings'
            // own entry name, so the summary shows that same name.
            choiceRow(colorStyleTitle, Pieces.colorStyleIcon, ThemePrefs.KEY_PALETTE_STYLE,
                PaletteStyle.entries.map { ChoiceItem(it.name, it.name) }, appSettings.paletteStyle.name)
            choiceRow(colorSpecTitle, Pieces.colorSpecIcon, ThemePrefs.KEY_COLOR_SPEC,
                ColorSpec.SpecVersion.entries.map { ChoiceItem(it.name, it.name) }, appSettings.colorSpec.name)
            group()
            // Badge colours, blur and the floating bar take their default from shellSettings, so
            // an unset key shows the value shellSettings reports.
            switch(
                key = ThemePrefs.KEY_CATEGORY_BADGE_COLORS, title = badgeTitle, default = shellSettings.categoryBadgeColors,
                leading = Pieces.badgeColorsIcon, onChange = notify,
            )
            switch(
                key = ThemePrefs.KEY_ENABLE_BLUR, title = blurTitle, default = shellSettings.enableBlur,
                leading = Pieces.blurIcon, onChange = notify,
            )
            switch(
                key = ThemePrefs.KEY_FLOATING_BOTTOM_BAR, title = floatingTitle, default = shellSettings.enableFloatingBottomBar,
                leading = Pieces.floatingBottomBarIcon, onChange = notify,
            )
            // zip pairs style entries with the two labels by position, so the label order must
            // follow FloatingBottomBarStyle's entry order, and zip stops at the shorter list. The
            // row is disabled while the floating bar is off.
            choiceRow(floatingStyleTitle, Pieces.floatingStyleIcon, ThemePrefs.KEY_FLOATING_BOTTOM_BAR_STYLE,
                FloatingBottomBarStyle.entries.zip(floatingStyleLabels) { style, label -> ChoiceItem(style.value, label) },
                shellSettings.floatingBottomBarStyle.value, enabled = shellSettings.enableFloatingBottomBar)
            group()
            switch(
                key = ThemePrefs.KEY_PREDICTIVE_BACK, title = predictiveBackTitle, default = shellSettings.predictiveBack,
                leading = Pieces.predictiveBackIcon, onChange = notify,
            )
            switch(
                key = ThemePrefs.KEY_SWIPE_DISMISS, title = swipeTitle, default = shellSettings.swipeDismiss,
                leading = Pieces.swipeDismissIcon, onChange = notify,
            )
            // Example: a page scale of 1.25 gives 125.0, shown as "125%"; toInt cuts any fraction
            // instead of rounding it.
            val scaleLabel = "${(shellSettings.pageScale * 100).toInt()}%"
            click(title = scaleTitle, summary = scaleLabel, value = scaleLabel, leading = Pieces.pageScaleIcon,
                onClick = { showScale = true })
            // The slider is limited to 1 through 10 lines and falls back to shellSettings' value
            // when the key is unset.
            slider(
                key = ThemePrefs.KEY_DESCRIPTION_MAX_LINES, title = maxLinesTitle, valueRange = 1..10,
                default = shellSettings.moduleDescriptionMaxLines, onChange = notify,
            )
        }
    }

    PendingChoiceDialog(choice, onDismiss = { choice = null })
    // The dialog is composed every time and its show flag decides whether it appears; currentScale
    // is a lambda so it reads the latest shellSettings, and each change is stored under
    // KEY_PAGE_SCALE and announced at once.
    MiuixScaleDialog(
        show = showScale,
        onDismissRequest = { showScale = false },
        currentScale = { shellSettings.pageScale },
        onScaleChange = { scale ->
            prefs.set(ThemePrefs.KEY_PAGE_SCALE, scale)
            ThemePrefs.notifyChanged()
        },
    )
}
