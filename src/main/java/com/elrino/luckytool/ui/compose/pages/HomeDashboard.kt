/*
 * Renders the home screen as a width-capped scrolling list of cards: module status, an optional
 * update prompt, device information that can expand, a support card and an optional notice
 * caption. Every building block reads LocalUiMode and draws with either the Miuix library or
 * Material 3, so HomeCard, HomeText, HomeIcon, homeColors and homeTextStyle share one mode switch
 * and the same HomeSymbol and HomeTextRole vocabulary. Data comes in read-only through
 * HomeDashboardState and goes out only through callback lambdas. The only state held here is the
 * list scroll position and whether device details are expanded.
 */
package com.elrino.luckytool.ui.compose.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Memory
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SystemUpdateAlt
import androidx.compose.material.icons.rounded.Update
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.HomeTopBarActions
import com.elrino.luckytool.ui.compose.components.material.MaterialPageScaffold
import com.elrino.luckytool.ui.compose.components.material.MaterialTonalCard
import com.elrino.luckytool.ui.compose.components.material.materialBottomInset
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.DeviceInfoEntry
import top.yukonga.miuix.kmp.basic.Card
import top.yukonga.miuix.kmp.basic.CardDefaults
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text as MiuixText
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.ChevronBackward
import top.yukonga.miuix.kmp.icon.extended.ChevronForward
import top.yukonga.miuix.kmp.icon.extended.Favorites
import top.yukonga.miuix.kmp.icon.extended.Info
import top.yukonga.miuix.kmp.icon.extended.Layers
import top.yukonga.miuix.kmp.icon.extended.Ok
import top.yukonga.miuix.kmp.icon.extended.Report
import top.yukonga.miuix.kmp.icon.extended.Settings
import top.yukonga.miuix.kmp.icon.extended.Update
import top.yukonga.miuix.kmp.theme.ColorSchemeMode
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical
import top.yukonga.miuix.kmp.utils.scrollEndHaptic

/**
 * Fixed sizes used by the Material status card through homeStatusTextStyle and by the Miuix active
 * card directly, so both modes show the same headline and detail sizes whatever the theme
 * typography says.
 */
private val StatusHeadlineSize = 22.sp
private val StatusLineSize = 15.sp

/**
 * Nothing is loaded here: every shown value comes from state and every user action goes to one of
 * the callbacks. When onStatusLongClick is null the status card gets no long-press, and in Miuix
 * it also gets no press indication.
 */
@Composable
fun HomeDashboard(
    state: HomeDashboardState,
    onRestart: () -> Unit,
    onAbout: () -> Unit,
    onUpdate: () -> Unit,
    onStatusLongClick: (() -> Unit)?,
    onCopyDeviceInfo: () -> Unit,
    onDonate: () -> Unit,
    onDonateMethods: () -> Unit,
    onOpenNotice: () -> Unit
) {
    val miuix = LocalUiMode.current == UiMode.Miuix
    val listState = rememberLazyListState()
    // rememberSaveable keeps the expanded flag across configuration changes and saved-state
    // restoration, so rotating the device does not collapse the details; it starts collapsed each
    // time the screen enters composition fresh.
    var deviceDetailsExpanded by rememberSaveable { mutableStateOf(false) }
    // Resolved once per composition and passed down, so every card in the list uses one consistent
    // palette for the current mode.
    val colors = homeColors()
    // The result becomes the list's bottom content padding, so the last item can scroll clear of
    // whatever sits at the bottom of the window.
    val bottomInset = materialBottomInset(24.dp)

    MaterialPageScaffold(
        title = stringResource(R.string.app_name),
        actions = { HomeTopBarActions(onRestart, onAbout) }
    ) { padding ->
        // Miuix: the top inset moves into the list's content padding so items scroll beneath the top bar.
        val direction = LocalLayoutDirection.current
        // In Material mode the scaffold padding is applied whole to the Box, so the list starts
        // below the top bar and nothing scrolls beneath it.
        val pageInsets = if (miuix) {
            PaddingValues(
                start = padding.calculateStartPadding(direction),
                top = 0.dp,
                end = padding.calculateEndPadding(direction),
                bottom = padding.calculateBottomPadding()
            )
        } else {
            padding
        }
        // consumeWindowInsets after padding marks the applied insets as used, so inset-aware
        // descendants do not add the same system-bar space a second time.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(pageInsets)
                .consumeWindowInsets(pageInsets),
            contentAlignment = Alignment.TopCenter
        ) {
            // widthIn(max = 720.dp) comes before fillMaxSize so the list fills small screens but
            // is capped on wide ones, and the Box's TopCenter alignment centres it; on a
            // 1000dp-wide window the list is 720dp with 140dp free on each side. In Miuix the
            // first card sits at the scaffold's top padding plus 12dp, for example 76dp under a
            // 64dp bar, yet can scroll up under the bar. Miuix supplies its own overScrollVertical
            // modifier, so the built-in overscroll effect is set to null there to avoid stacking
            // two effects.
            LazyColumn(
                modifier = Modifier
                    .widthIn(max = 720.dp)
                    .fillMaxSize()
                    .then(
                        if (miuix) Modifier.scrollEndHaptic().overScrollVertical()
                        else Modifier
                    ),
                state = listState,
                contentPadding = PaddingValues(
                    start = if (miuix) 12.dp else 16.dp,
                    top = (if (miuix) padding.calculateTopPadding() else 0.dp) + 12.dp,
                    end = if (miuix) 12.dp else 16.dp,
                    bottom = bottomInset
                ),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                overscrollEffect = if (miuix) null else rememberOverscrollEffect()
            ) {
                // Stable string keys let LazyColumn keep each card's item state and the scroll
                // anchor when the optional update and notice items appear or disappear, instead of
                // matching items by position.
                item(key = "status") {
                    HomeStatusCard(state, colors, onStatusLongClick)
                }
                // The update card exists only while updateVersion is non-null. The version string
                // becomes its summary, and it is the only card drawn with accent set.
                if (state.updateVersion != null) {
                    item(key = "update") {
                        HomeActionCard(
                            title = stringResource(R.string.check_update_hint),
                            summary = state.updateVersion,
                            symbol = HomeSymbol.Update,
                            colors = colors,
                            onClick = onUpdate,
                            accent = true
                        )
                    }
                }
                // The callback takes no argument and flips the saved flag itself, so repeated taps
                // alternate between showing and hiding the extra rows.
                item(key = "device") {
                    HomeDeviceCard(
                        entries = state.deviceInfo,
                        expanded = deviceDetailsExpanded,
                        onExpandedChange = { deviceDetailsExpanded = !deviceDetailsExpanded },
                        colors = colors,
                        onCopy = onCopyDeviceInfo
                    )
                }
                // A tap goes to onDonate and a long-press goes to onDonateMethods, both handled by
                // HomeCard through whichever card the current mode uses.
                item(key = "support") {
                    HomeActionCard(
                        title = stringResource(R.string.donate_tv_title),
                        summary = "Example Author · example_dev",
                        symbol = HomeSymbol.Support,
                        colors = colors,
                        onClick = onDonate,
                        onLongClick = onDonateMethods
                    )
                }
                // The notice caption is a plain clickable text rather than a card. padding is
                // applied after clickable, so the 12dp margin around the text is part of the touch
                // area.
                if (state.showNotice) {
                    item(key = "notice") {
                        HomeText(
                            text = stringResource(R.string.authorized),
                            role = HomeTextRole.Caption,
                            color = colors.secondary,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(role = Role.Button, onClick = onOpenNotice)
                                .padding(horizontal = 12.dp, vertical = 12.dp),
                            align = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

/**
 * An active module in Miuix mode is handed to MiuixActiveStatusCard and returns early. Every other
 * case, Material in either state or Miuix when inactive, uses the generic layout below. Active
 * uses primaryContainer colours; inactive uses the neutral card colours with an error-tinted icon.
 */
@Composable
private fun HomeStatusCard(
    state: HomeDashboardState,
    colors: HomeColors,
    onLongClick: (() -> Unit)?
) {
    if (LocalUiMode.current == UiMode.Miuix && state.moduleActive) {
        MiuixActiveStatusCard(state, onLongClick)
        return
    }
    // When active, accent and foreground resolve to the same onPrimaryContainer colour, so the
    // detail lines only differ in colour from the headline when the module is inactive.
    val accent = if (state.moduleActive) {
        MaterialTheme.colorScheme.onPrimaryContainer
    } else {
        colors.secondary
    }
    val foreground = if (state.moduleActive) MaterialTheme.colorScheme.onPrimaryContainer else colors.foreground
    // Both styles are built once per composition and shared by every line below, so the headline
    // and all detail lines keep the fixed sizes from the top of the file.
    val statusTextStyle = homeStatusTextStyle(headline = true)
    val detailTextStyle = homeStatusTextStyle(headline = false)
    HomeCard(
        background = if (state.moduleActive) MaterialTheme.colorScheme.primaryContainer else colors.card,
        foreground = foreground,
        onLongClick = onLongClick
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically 
            ) {
                HomeIcon(
                    symbol = if (state.moduleActive) HomeSymbol.Active else HomeSymbol.Inactive,
                    tint = if (state.moduleActive) accent else colors.error,
                    modifier = Modifier.size(28.dp)
                )
                // weight(1f) lets a long status string wrap beside the fixed 28dp icon instead of
                // pushing it off the row. The heading semantics lets screen-reader users jump
                // straight to this line.
                HomeText(
                    text = stringResource(
                        if (state.moduleActive) R.string.module_isactivated
                        else R.string.module_is_disabled
                    ),
                    role = HomeTextRole.Status,
                    color = foreground,
                    modifier = Modifier
                        .weight(1f)
                        .semantics { heading() },
                    style = statusTextStyle
                )
            }
            Spacer(Modifier.height(2.dp))
            HomeText(
                text = state.moduleVersion,
                role = HomeTextRole.Body,
                color = accent,
                style = detailTextStyle
            )
            // The extra explanatory line, with its own 2dp spacer, appears only when the module is
            // inactive.
            if (!state.moduleActive) {
                Spacer(Modifier.height(2.dp))
                HomeText(
                    text = stringResource(R.string.home_module_inactive_summary),
                    role = HomeTextRole.Body,
                    color = accent,
                    style = detailTextStyle
                )
            }
            Spacer(Modifier.height(2.dp))
            // A null rootVersion shows the loading string, so the card cannot tell "not loaded
            // yet" apart from "never available".
            HomeText(
                text = state.rootVersion ?: stringResource(R.string.loading),
                role = HomeTextRole.Body,
                color = accent,
                style = detailTextStyle
            )
            // When frameworkVersion is null the whole line is left out, spacer included, so the
            // card ends without trailing blank space.
            state.frameworkVersion?.let {
                Spacer(Modifier.height(2.dp))
                HomeText(
                    text = it,
                    role = HomeTextRole.Body,
                    color = accent,
                    style = detailTextStyle
                )
            }
        }
    }
}

/**
 * Reached only for an active module in Miuix mode. A large check icon sits behind the text near
 * the bottom-end corner, and the text keeps 80dp of end padding to stay clear of it.
 */
@Composable
private fun MiuixActiveStatusCard(
    state: HomeDashboardState,
    onLongClick: (() -> Unit)?
) {
    val dynamicColor = MiuixTheme.isDynamicColor
    // Explicit dark and light modes, plain or Monet, decide the flag directly; any other mode
    // falls back to the system dark-theme setting.
    val isDark = when (MiuixTheme.colorSchemeMode) {
        ColorSchemeMode.Dark, ColorSchemeMode.MonetDark -> true
        ColorSchemeMode.Light, ColorSchemeMode.MonetLight -> false
        else -> isSystemInDarkTheme()
    }
    // With dynamic colour the container follows the theme's secondaryContainer; otherwise it uses
    // one of two fixed colours picked by the dark flag.
    val cardContainerColor = if (dynamicColor) {
        MiuixTheme.colorScheme.secondaryContainer
    } else if (isDark) {
        Color(0xFF1A3825)
    } else {
        Color(0xFFDFFAE4)
    }
    val cardContentColor = MiuixTheme.colorScheme.onSurfaceContainer
    // runtimeInfoValue cuts a "label: value" string down to its value, so "Source: abc" shows as
    // "abc". A null rootVersion, a blank result or a lone dash all show a dash here, while a
    // missing framework value below shows "Xposed" instead.
    val rootVendor = state.rootVersion
        ?.let(::runtimeInfoValue)
        ?.takeIf { it.isNotBlank() && it != "—" }
        ?: "—"
    val frameworkVendor = state.frameworkVersion
        ?.let(::runtimeInfoValue)
        ?.takeIf { it.isNotBlank() && it != "—" }
        ?: "Xposed"
    // ContentOrLtr takes the paragraph direction from the first strong character and falls back to
    // left-to-right, so version strings that are mostly digits and punctuation lay out the same in
    // RTL locales.
    val textStyle = MiuixTheme.textStyles.main.copy(textDirection = TextDirection.ContentOrLtr)
    // showIndication is tied to onLongClick, because the card has no tap action and should not
    // look pressable without a long-press.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.defaultColors(
            color = cardContainerColor,
            contentColor = cardContentColor
        ),
        showIndication = onLongClick != null,
        onLongClick = onLongClick
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // matchParentSize sizes this overlay to the text Column without adding to the card's
            // measured size. The offset then moves the 110dp icon 27dp toward the end and 31dp
            // down from the BottomEnd corner. It is drawn first, so the text Column paints over
            // it.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .offset(x = 27.dp, y = 31.dp),
                contentAlignment = Alignment.BottomEnd
            ) {
                Icon(
                    imageVector = Icons.Rounded.CheckCircleOutline,
                    contentDescription = null,
                    modifier = Modifier.size(110.dp),
                    tint = if (dynamicColor) {
                        MiuixTheme.colorScheme.primary.copy(alpha = 0.8f)
                    } else {
                        Color(0xFF36D167)
                    }
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                // The 80dp end padding on this and the following lines keeps text out of the
                // region where the background icon is drawn.
                MiuixText(
                    text = stringResource(R.string.module_isactivated),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 80.dp)
                        .semantics { heading() },
                    style = textStyle,
                    color = cardContentColor,
                    fontSize = StatusHeadlineSize,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(2.dp))
                // The version line builds its label from a string resource plus ": ", while the
                // root and framework lines below add only a space, relying on their resource
                // strings to supply any separator.
                MiuixText(
                    text = "${stringResource(R.string.version)}: ${state.moduleVersion}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 80.dp),
                    style = textStyle,
                    color = cardContentColor,
                    fontSize = StatusLineSize
                )
                Spacer(Modifier.height(2.dp))
                MiuixText(
                    text = "${stringResource(R.string.root_source)} $rootVendor",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 80.dp),
                    style = textStyle,
                    color = cardContentColor,
                    fontSize = StatusLineSize,
                    fontWeight = FontWeight.Medium
                )
                Spacer(Modifier.height(2.dp))
                MiuixText(
                    text = "${stringResource(R.string.framework_version)} $frameworkVendor",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 80.dp),
                    style = textStyle,
                    color = cardContentColor,
                    fontSize = StatusLineSize,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

// Returns the trimmed text after the first ASCII or full-width colon, or the whole text if there is none.
private fun runtimeInfoValue(value: String): String =
    value.indexOfFirst { it == ':' || it == '：' }
        .takeIf { it >= 0 }
        ?.let { value.substring(it + 1).trim() }
        ?: value

/**
 * A null entries list means device info is still loading. Entries are split by label resource into
 * primary rows (model, system, version), which are always shown, and extras, which are shown only
 * when expanded; filter keeps the original order within each group. A long-press anywhere on the
 * card calls onCopy.
 */
@Composable
private fun HomeDeviceCard(
    entries: List<DeviceInfoEntry>?,
    expanded: Boolean,
    onExpandedChange: () -> Unit,
    colors: HomeColors,
    onCopy: () -> Unit
) {
    // Membership is checked by string resource ID, so an entry counts as primary only if its
    // labelRes is exactly one of these three IDs.
    val primaryKeys = setOf(R.string.model, R.string.system, R.string.version)
    val primaryEntries = entries?.filter { it.labelRes in primaryKeys }
    val extraEntries = entries?.filter { it.labelRes !in primaryKeys }
    HomeCard(
        background = colors.card,
        foreground = colors.foreground,
        onLongClick = onCopy
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
        ) {
            // Only a null list shows the loading text. A non-null list with no primary entries
            // shows nothing in this part of the card.
            if (primaryEntries == null) {
                HomeText(
                    text = stringResource(R.string.home_info_loading),
                    role = HomeTextRole.Body,
                    color = colors.secondary
                )
            } else {
                // The 20dp spacer goes only between rows, never before the first, so the card's
                // own 20dp padding sets the top margin.
                primaryEntries.forEachIndexed { index, entry ->
                    if (index > 0) Spacer(Modifier.height(20.dp))
                    HomeDeviceRow(entry, colors)
                }
            }
            // Extras stay hidden when there are none, even if expanded is true, so a saved
            // expanded flag cannot open an empty section.
            AnimatedVisibility(
                visible = expanded && !extraEntries.isNullOrEmpty()
            ) {
                Column(
                    modifier = Modifier.padding(top = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp)
                ) {
                    // orEmpty is needed because the visible check above does not smart-cast
                    // extraEntries inside this lambda. It also keeps the content renderable while
                    // the exit animation runs.
                    extraEntries.orEmpty().forEach { entry ->
                        HomeDeviceRow(entry, colors)
                    }
                }
            }
            // The toggle row exists only when there are extras. The same string serves as both the
            // visible label and the state description, switching between the show and hide texts
            // as expanded changes.
            if (!extraEntries.isNullOrEmpty()) {
                val contentDescription = stringResource(
                    if (expanded) R.string.home_device_details_hide
                    else R.string.home_device_details_show
                )
                // clickable comes before padding so the whole padded row reacts to taps, and
                // defaultMinSize keeps the touch target at least 48dp tall even when the text is
                // short.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { stateDescription = contentDescription }
                        .clickable(role = Role.Button, onClick = onExpandedChange)
                        .defaultMinSize(minHeight = 48.dp)
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    HomeText(
                        text = contentDescription,
                        role = HomeTextRole.Body,
                        color = colors.secondary,
                        modifier = Modifier.weight(1f)
                    )
                    HomeIcon(
                        symbol = if (expanded) HomeSymbol.Collapse else HomeSymbol.Expand,
                        tint = colors.secondary,
                        modifier = Modifier.size(20.dp)
                    )
                }
            }
        }
    }
}

/**
 * The icon is chosen from the entry's label resource. product and flash share the hardware icon,
 * and any other label falls back to the info icon.
 */
@Composable
private fun HomeDeviceRow(entry: DeviceInfoEntry, colors: HomeColors) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.Top 
    ) {
        // The 2dp top padding nudges the icon down so it lines up with the first text line, since
        // the row aligns children to the top and the text may wrap.
        HomeIcon(
            symbol = when (entry.labelRes) {
                R.string.model -> HomeSymbol.Phone
                R.string.system -> HomeSymbol.System
                R.string.version -> HomeSymbol.Version
                R.string.product, R.string.flash -> HomeSymbol.Hardware
                else -> HomeSymbol.Info
            },
            tint = colors.secondary,
            modifier = Modifier
                .padding(top = 2.dp)
                .size(22.dp)
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            val label = stringResource(entry.labelRes)
            HomeText(
                text = if (LocalUiMode.current == UiMode.Miuix) label.trimEnd(':', '：') else label,
                role = HomeTextRole.Title,
                color = colors.foreground
            )
            HomeText(
                text = entry.value,
                role = HomeTextRole.Body,
                color = colors.secondary
            )
        }
    }
}

/**
 * accent tints the leading icon and the title with colors.accent. In Material mode accent and
 * foreground are both onSurface, so the flag makes no visible difference there.
 */
@Composable
private fun HomeActionCard(
    title: String,
    summary: String,
    symbol: HomeSymbol,
    colors: HomeColors,
    onClick: (() -> Unit)?,
    onLongClick: (() -> Unit)? = null,
    accent: Boolean = false
) {
    HomeCard(
        background = colors.card,
        foreground = colors.foreground,
        onClick = onClick,
        onLongClick = onLongClick
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically 
        ) {
            // The trailing forward chevron is always drawn, even when onClick is null, so the card
            // looks navigable whatever callbacks it gets.
            HomeIcon(symbol, if (accent) colors.accent else colors.foreground, Modifier.size(24.dp))
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                HomeText(title, HomeTextRole.Title, if (accent) colors.accent else colors.foreground)
                HomeText(summary, HomeTextRole.Body, colors.secondary)
            }
            HomeIcon(HomeSymbol.Forward, colors.secondary, Modifier.size(20.dp))
        }
    }
}

/**
 * Both branches fill the width and forward the same click handlers. In Miuix the press indication
 * appears only when at least one handler is non-null.
 */
@Composable
private fun HomeCard(
    background: Color,
    foreground: Color,
    onClick: (() -> Unit)? = null,
    onLongClick: (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    if (LocalUiMode.current == UiMode.Miuix) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.defaultColors(background, foreground),
            showIndication = onClick != null || onLongClick != null,
            onClick = onClick,
            onLongClick = onLongClick
        ) { content() }
    } else {
        MaterialTonalCard(
            modifier = Modifier.fillMaxWidth(),
            containerColor = background,
            contentColor = foreground,
            onClick = onClick,
            onLongClick = onLongClick
        ) { content() }
    }
}

/**
 * Maps one five-colour palette onto each library's scheme. In Material, accent is the same
 * onSurface as foreground; in Miuix it is the theme primary.
 */
@Composable
private fun homeColors(): HomeColors {
    return if (LocalUiMode.current == UiMode.Miuix) {
        val scheme = MiuixTheme.colorScheme
        HomeColors(
            card = scheme.surfaceContainer,
            foreground = scheme.onSurfaceContainer,
            secondary = scheme.onSurfaceVariantSummary,
            accent = scheme.primary,
            error = scheme.error
        )
    } else {
        val scheme = MaterialTheme.colorScheme
        HomeColors(
            card = scheme.surfaceContainerLow,
            foreground = scheme.onSurface,
            secondary = scheme.onSurfaceVariant,
            accent = scheme.onSurface,
            error = scheme.error
        )
    }
}

/**
 * Maps each text role onto the active library's typography. The Miuix branch forces a font weight
 * on every role, while Material keeps the theme weights for Status, Title and Caption and resets
 * only Body to Normal.
 */
@Composable
private fun homeTextStyle(role: HomeTextRole): TextStyle {
    return if (LocalUiMode.current == UiMode.Miuix) {
        val styles = MiuixTheme.textStyles
        when (role) {
            HomeTextRole.Status -> styles.title3.copy(fontWeight = FontWeight.Medium)
            HomeTextRole.Title -> styles.headline1.copy(fontWeight = FontWeight.Medium)
            HomeTextRole.Body -> styles.body2.copy(fontWeight = FontWeight.Normal)
            HomeTextRole.Caption -> styles.footnote1.copy(fontWeight = FontWeight.Normal)
        }
    } else {
        val styles = MaterialTheme.typography
        when (role) {
            HomeTextRole.Status -> styles.titleLarge
            HomeTextRole.Title -> styles.titleMedium
            HomeTextRole.Body -> styles.bodyMedium.copy(fontWeight = FontWeight.Normal)
            HomeTextRole.Caption -> styles.bodySmall
        }
    }
}

/**
 * When style is omitted it defaults to homeTextStyle(role), evaluated at each call. Any style
 * passed in has its text direction overridden with ContentOrLtr. fillMaxWidth is appended after
 * the caller's modifier, so the text always takes the full width of its slot, and align only
 * positions text within that width.
 */
@Composable
private fun HomeText(
    text: String,
    role: HomeTextRole,
    color: Color,
    modifier: Modifier = Modifier,
    align: TextAlign? = null,
    style: TextStyle = homeTextStyle(role)
) {
    val contentStyle = style.copy(textDirection = TextDirection.ContentOrLtr)
    if (LocalUiMode.current == UiMode.Miuix) {
        MiuixText(
            text = text,
            modifier = modifier.fillMaxWidth(),
            style = contentStyle,
            color = color,
            textAlign = align
        )
    } else {
        Text(
            text = text,
            modifier = modifier.fillMaxWidth(),
            style = contentStyle,
            color = color,
            textAlign = align
        )
    }
}

/**
 * Starts from the Status or Body role style, then swaps in the fixed sizes and clears letter
 * spacing and line height to Unspecified, so the role's values tuned for its own size are not
 * carried over.
 */
@Composable
private fun homeStatusTextStyle(headline: Boolean = false): TextStyle {
    val base = homeTextStyle(if (headline) HomeTextRole.Status else HomeTextRole.Body)
    return base.copy(
        fontSize = if (headline) StatusHeadlineSize else StatusLineSize,
        letterSpacing = TextUnit.Unspecified,
        lineHeight = TextUnit.Unspecified
    )
}

/**
 * Every icon here is decorative, with a null content description, so the text next to it carries
 * the meaning for accessibility. The Miuix branch still uses Material icons for Phone, Expand and
 * Collapse, and shows the same icon for both Version and Update.
 */
@Composable
private fun HomeIcon(
    symbol: HomeSymbol,
    tint: Color,
    modifier: Modifier = Modifier
) {
    if (LocalUiMode.current == UiMode.Miuix) {
        val icon = when (symbol) {
            HomeSymbol.Active -> MiuixIcons.Ok
            HomeSymbol.Inactive -> MiuixIcons.Report
            HomeSymbol.Phone -> Icons.Rounded.PhoneAndroid
            HomeSymbol.System -> MiuixIcons.Settings
            HomeSymbol.Version -> MiuixIcons.Update
            HomeSymbol.Update -> MiuixIcons.Update
            HomeSymbol.Hardware -> MiuixIcons.Layers
            HomeSymbol.Info -> MiuixIcons.Info
            HomeSymbol.Support -> MiuixIcons.Favorites
            // The Miuix chevron is not mirrored automatically, so the layout direction picks the
            // backward chevron in RTL and the forward chevron otherwise.
            HomeSymbol.Forward -> if (LocalLayoutDirection.current == LayoutDirection.Rtl) {
                MiuixIcons.ChevronBackward
            } else {
                MiuixIcons.ChevronForward
            }
            HomeSymbol.Expand -> Icons.Rounded.ExpandMore
            HomeSymbol.Collapse -> Icons.Rounded.ExpandLess
        }
        Icon(imageVector = icon, contentDescription = null, modifier = modifier, tint = tint)
    } else {
        val icon = when (symbol) {
            HomeSymbol.Active -> Icons.Rounded.CheckCircleOutline
            HomeSymbol.Inactive -> Icons.Rounded.WarningAmber
            HomeSymbol.Phone -> Icons.Rounded.PhoneAndroid
            HomeSymbol.System -> Icons.Rounded.Settings
            HomeSymbol.Version -> Icons.Rounded.Update
            HomeSymbol.Update -> Icons.Rounded.SystemUpdateAlt
            HomeSymbol.Hardware -> Icons.Rounded.Memory
            HomeSymbol.Info -> Icons.Rounded.Info
            HomeSymbol.Support -> Icons.Rounded.FavoriteBorder
            // The auto-mirrored Material icon flips itself in RTL layouts, so no direction check
            // is needed in this branch.
            HomeSymbol.Forward -> Icons.AutoMirrored.Rounded.KeyboardArrowRight
            HomeSymbol.Expand -> Icons.Rounded.ExpandMore
            HomeSymbol.Collapse -> Icons.Rounded.ExpandLess
        }
        androidx.compose.material3.Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = modifier,
            tint = tint
        )
    }
}
