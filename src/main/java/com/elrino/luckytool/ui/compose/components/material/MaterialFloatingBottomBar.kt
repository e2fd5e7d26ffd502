/*
 * Draws a floating bottom navigation bar with one cell per MainTab entry and a pill indicator that
 * moves when a tab is tapped, dragged or selected by the parent. MaterialFloatingBottomBar
 * measures the bar, works out a per-tab width and drives a MiuixDampedDragAnimation whose value is
 * a fractional tab index; that value places the indicator. While dragging, offsetAnimation also
 * shifts the whole panel slightly, and settlePanel springs it back. MaterialFloatingTabs draws the
 * tab row twice: once as the interactive base in the onSurface tint, and once inside the clipped
 * indicator in the primary tint. currentIndex mirrors selectedIndex locally, so taps and drags
 * call onSelected only when the index actually changes.
 */
package com.elrino.luckytool.ui.compose.components.material

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.elrino.luckytool.ui.compose.MainTab
import com.elrino.luckytool.ui.compose.components.miuix.animation.MiuixDampedDragAnimation
import com.elrino.luckytool.ui.shell.FloatingBottomBarStyle
import com.elrino.luckytool.ui.theme.isInDarkTheme

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import top.yukonga.miuix.kmp.basic.FloatingNavigationBarDefaults
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.blur
import top.yukonga.miuix.kmp.blur.drawBackdrop

@Composable
fun MaterialFloatingBottomBar(
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    showUpdateBadge: Boolean,
    modifier: Modifier = Modifier,
    backdrop: LayerBackdrop? = null,
    floatingStyle: FloatingBottomBarStyle = FloatingBottomBarStyle.Miuix,
) {
    val isIosLike = floatingStyle == FloatingBottomBarStyle.IosLike
    val height = if (isIosLike) 56.dp else 52.dp
    val indicatorSize = 48.dp
    val itemIconSize = if (isIosLike) 24.dp else 22.dp
    val cellPadding = if (isIosLike) 4.dp else FloatingNavigationBarDefaults.HorizontalPadding / 2

    // With a non-zero navigation bar inset the extra padding is smaller, because the safeDrawing
    // inset applied below already lifts the bar.
    val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val bottomPadding = if (isIosLike) {
        if (bottomInset > 0.dp) 8.dp else 28.dp
    } else {
        if (bottomInset > 0.dp) 26.dp else 36.dp
    }

    val density = LocalDensity.current
    val layoutDirection = LocalLayoutDirection.current
    val isLtr = layoutDirection == LayoutDirection.Ltr
    val isDark = isInDarkTheme()
    val scope = rememberCoroutineScope()
    // The remembered drag callbacks read this state, so they always call the latest onSelected
    // without the animation being rebuilt.
    val currentOnSelected by rememberUpdatedState(onSelected)

    // This is seeded from selectedIndex only once; later outside changes arrive through the
    // LaunchedEffect below.
    var currentIndex by remember { mutableIntStateOf(selectedIndex) }
    // This stays 0 until the first onSizeChanged, which makes tabWidthPx 0; every use of the width
    // checks for a positive value first.
    var containerWidthPx by remember { mutableFloatStateOf(0f) }
    val cellPaddingPx = with(density) { cellPadding.toPx() }
    // The measured width includes the row's horizontal cellPadding, so the padding is removed on
    // both sides before dividing. For example, 360px wide, 8px padding and four entries give (360
    // - 16) / 4 = 86px.
    val tabWidthPx = ((containerWidthPx - cellPaddingPx * 2f) / MainTab.entries.size).coerceAtLeast(0f)
    // This is read inside the remembered drag lambdas, so they see the current width after a
    // resize.
    val tabWidth by rememberUpdatedState(tabWidthPx)

    // This holds the raw accumulated drag distance in pixels, which panelOffset turns into a small
    // bounded shift.
    val offsetAnimation = remember { Animatable(0f) }
    // Small elastic shift of the whole panel while dragging
    val panelOffset by remember(density) {
        derivedStateOf {
            // The fraction is guarded against a zero width and clamped to ±1, so the shift never
            // exceeds 4dp in either direction.
            val fraction = if (containerWidthPx > 0f) {
                (offsetAnimation.value / containerWidthPx).coerceIn(-1f, 1f)
            } else {
                0f
            }
            val maxOffPx = with(density) { 4.dp.toPx() }
            maxOffPx * Math.signum(fraction) * EaseOut.transform(abs(fraction))
        }
    }

    // A damping ratio of 1 returns the panel to 0 without overshoot. This runs at the end of a
    // drag or when a drag is cancelled.
    fun settlePanel() {
        scope.launch {
            offsetAnimation.animateTo(
                targetValue = 0f,
                animationSpec = spring(dampingRatio = 1f, stiffness = 300f, visibilityThreshold = 0.5f),
            )
        }
    }

    // The animation is rebuilt only when these keys change. currentIndex is read just at creation
    // as its starting value, and its value range spans the first to the last tab index.
    val dampedDrag = remember(scope, density, isLtr, floatingStyle) {
        MiuixDampedDragAnimation(
            scope,
            currentIndex,
            0f..MainTab.entries.lastIndex.toFloat(),
            0.001f,
            1f,
            1.3928572f,
            { offset ->
                (0f <= offset.x && offset.x <= containerWidthPx)
            },
            // Jumps to the tab under the given position
            { offset ->
                if (tabWidth > 0f) {
                    // In RTL the position is mirrored, so tab 0 starts at the right edge. For
                    // example, x = 200, padding 8 and tabWidth 86 give (192 / 86) = 2.23, which
                    // becomes tab 2.
                    val x = if (isLtr) offset.x else containerWidthPx - offset.x
                    updateValue(
                        ((x - cellPaddingPx) / tabWidth)
                            .toInt()
                            .coerceIn(0, MainTab.entries.lastIndex)
                            .toFloat()
                    )
                }
            },
            // Settles on the nearest tab and reports it
            {
                // This rounds to the nearest tab: a value of 1.6 settles on tab 2, and a value of
                // 1.4 settles on tab 1.
                val selected = targetValue.roundToInt().coerceIn(0, MainTab.entries.lastIndex)
                if (selected != currentIndex) {
                    currentIndex = selected
                    currentOnSelected(selected)
                }
                // The value is set even when the index did not change, so a partial drag snaps
                // back to a whole tab position.
                updateValue(selected.toFloat())
                settlePanel()
            },
            // Returns to the current tab
            {
                updateValue(currentIndex.toFloat())
                settlePanel()
            },
            { _, dragAmount ->
                if (tabWidth > 0f && dragAmount.x != 0f) {
                    // The pixel drag is converted into tab units, negated in RTL. For example,
                    // 43px with tabWidth 86 moves the indicator half a tab.
                    updateValue(targetValue + dragAmount.x / tabWidth * if (isLtr) 1f else -1f)
                    scope.launch {
                        // snapTo suspends, so it runs in a coroutine; the raw pixel total feeds
                        // panelOffset.
                        offsetAnimation.snapTo(offsetAnimation.value + dragAmount.x)
                    }
                }
            },
        )
    }

    // This guard skips changes that started in this bar, because the tap or drag path has already
    // set currentIndex and animated.
    LaunchedEffect(selectedIndex, dampedDrag) {
        if (currentIndex != selectedIndex) {
            currentIndex = selectedIndex
            dampedDrag.animateToValue(selectedIndex)
        }
    }

    // Tapping reports only a real change but always animates, so tapping the current tab still
    // recentres the indicator.
    val onTabSelected: (Int) -> Unit = { index ->
        if (currentIndex != index) {
            currentIndex = index
            currentOnSelected(index)
        }
        dampedDrag.animateToValue(index)
    }

    val colorScheme = MaterialTheme.colorScheme
    val containerColor = colorScheme.surfaceContainer

    // maxWidth here is measured after the insets and the bottom padding have been removed.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal),
            )
            .padding(bottom = bottomPadding),
        contentAlignment = Alignment.Center,
    ) {
        val itemCount = MainTab.entries.size
        val barWidth = if (isIosLike) {
            // iOS-like bar fills the width minus a side inset of at most 60dp
            val sideInset = ((maxWidth - indicatorSize * itemCount - 8.dp) / 2)
                .coerceAtLeast(0.dp)
                .coerceAtMost(60.dp)
            // For example, with maxWidth 400dp and four items, (400 - 192 - 8) / 2 = 100, which is
            // capped at 60, so the bar is 280dp.
            maxWidth - sideInset * 2f
        } else {
            // MD3-like bar sizes by content
            val contentWidth = indicatorSize * itemCount + FloatingNavigationBarDefaults.ItemSpacing * (itemCount - 1) + FloatingNavigationBarDefaults.HorizontalPadding * 2f
            // The content width is capped at maxWidth, so the bar never overflows a narrow screen.
            contentWidth.coerceAtMost(maxWidth)
        }
        Box(
            modifier = Modifier.width(barWidth),
            contentAlignment = Alignment.CenterStart,
        ) {
            val panelShape = CircleShape
            // onSizeChanged comes before the padding in the chain, so it reports the full outer
            // width that tabWidthPx subtracts the padding from.
            val barModifier = Modifier
                .onSizeChanged { size -> containerWidthPx = size.width.toFloat() }
                .graphicsLayer { translationX = panelOffset }
                .dropShadow(
                    shape = panelShape,
                    shadow = Shadow(radius = 10.dp, color = Color.Black, alpha = if (isDark) 0.2f else 0.1f),
                )
            // Without a backdrop the bar uses solid surfaceContainer. With one, the content behind
            // is blurred and then tinted with surfaceContainer at 65% alpha.
            val backdropEffectModifier = if (backdrop == null) {
                Modifier.background(shape = panelShape, color = containerColor)
            } else {
                Modifier.drawBackdrop(
                    backdrop = backdrop,
                    shape = { CircleShape },
                    effects = { blur(25.dp.toPx(), 25.dp.toPx()) },
                    onDrawSurface = { drawRect(containerColor.copy(alpha = 0.65f)) },
                )
            }

            // Bar background + base tabs row
            MaterialFloatingTabs(
                currentIndex = currentIndex,
                activate = onTabSelected,
                showUpdateBadge = showUpdateBadge,
                tint = colorScheme.onSurface,
                iconSize = itemIconSize,
                modifier = barModifier.then(backdropEffectModifier).then(dampedDrag.modifier)
                    .selectableGroup()
                    .height(height)
                    .padding(
                        horizontal = cellPadding,
                        vertical = (height - indicatorSize) / 2,
                    ),
            )

            // Sliding indicator that shows the tabs again in the primary tint
            if (tabWidthPx > 0f) {
                // The indicator is one tab wide and starts after cellPadding. It is moved by value
                // × tabWidthPx plus panelOffset, so it follows the panel's shift; a value of 1.5
                // with tabWidth 86 gives 129px.
                Box(
                    Modifier
                        .padding(horizontal = cellPadding)
                        .graphicsLayer {
                            val shift = dampedDrag.value * tabWidthPx
                            translationX = (if (isLtr) shift else -shift) + panelOffset
                        }
                        .testTag("materialFloatingIndicator")
                        .clip(CircleShape)
                        .background(colorScheme.primary.copy(alpha = 0.15f), CircleShape)
                        .height(indicatorSize)
                        .width(with(density) { tabWidthPx.toDp() }),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // This copy spans the full inner row width, unbounded by the indicator, and is
                    // shifted by minus the indicator's shift. Its icons therefore sit exactly over
                    // the base icons, and the clip shows only the part under the pill. Its
                    // semantics are cleared so accessibility reports each tab once.
                    MaterialFloatingTabs(
                        currentIndex = currentIndex,
                        activate = onTabSelected,
                        showUpdateBadge = showUpdateBadge,
                        tint = colorScheme.primary,
                        iconSize = itemIconSize,
                        modifier = Modifier
                            .clearAndSetSemantics {}
                            .wrapContentWidth(Alignment.Start, unbounded = true)
                            .requiredWidth(with(density) { (containerWidthPx - cellPaddingPx * 2f).toDp() })
                            .height(indicatorSize)
                            .graphicsLayer {
                                val shift = dampedDrag.value * tabWidthPx
                                translationX = if (isLtr) -shift else shift
                            },
                        interactive = false,
                    )
                }
            }
        }
    }
}

/**
 * Lays out one equal-width cell per MainTab, each with an icon and an optional update badge. When
 * interactive is true, each cell is a focusable Tab with click semantics and key handling that
 * calls activate with that tab's ordinal.
 */
@Composable
private fun MaterialFloatingTabs(
    currentIndex: Int,
    activate: (Int) -> Unit,
    showUpdateBadge: Boolean,
    tint: Color,
    iconSize: Dp,
    modifier: Modifier,
    interactive: Boolean = true,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Equal weights inside the padded row make each cell exactly tabWidthPx wide, which the
        // indicator position and the drag hit-testing both depend on.
        MainTab.entries.forEach { tab ->
            val baseModifier = Modifier
                .weight(1f)
                .height(48.dp)
            val interactiveModifier = if (!interactive) {
                Modifier
            } else {
                Modifier
                    .semantics(mergeDescendants = true) {
                        selected = currentIndex == tab.ordinal
                        role = Role.Tab
                        onClick(label = null, action = {
                            activate(tab.ordinal)
                            true
                        })
                    }
                    .onKeyEvent { event ->
                        val consumed = event.key == Key.Enter ||
                            event.key == Key.NumPadEnter ||
                            event.key == Key.Spacebar
                        // Enter, NumPadEnter and Space are consumed on both key down and key up,
                        // but the tab activates only on key up, so one press selects once.
                        if (consumed && event.type == KeyEventType.KeyUp) {
                            activate(tab.ordinal)
                        }
                        consumed
                    }
                    .focusable()
            }
            Box(
                modifier = baseModifier.then(interactiveModifier),
                contentAlignment = Alignment.Center,
            ) {
                // The badge is an empty dot shown only on the Home tab while showUpdateBadge is
                // true.
                BadgedBox(
                    badge = {
                        if (showUpdateBadge && tab == MainTab.Home) {
                            Badge(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary,
                                content = {},
                            )
                        }
                    },
                ) {
                    Icon(
                        tab.icon,
                        contentDescription = stringResource(tab.labelRes),
                        modifier = Modifier.size(iconSize),
                        tint = tint,
                    )
                }
            }
        }
    }
}
