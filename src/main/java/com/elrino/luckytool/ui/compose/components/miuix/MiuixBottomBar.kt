/*
 * Renders the bottom navigation bar in one of three forms: a docked Miuix bar inside a blurred
 * container, an iOS-like liquid glass bar, or a Miuix floating pill with optional texture blur.
 * The `floating` flag and `floatingStyle` pick the form. Every form takes the same item list,
 * selected index and `onSelected` callback, so the caller owns the selection and a tap only
 * reports an index back. A private item composable draws the pill's entries with press-dependent
 * tinting and an optional badge.
 */
package com.elrino.luckytool.ui.compose.components.miuix

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.elrino.luckytool.ui.compose.components.miuix.liquid.IosLiquidGlassNavigationBar
import com.elrino.luckytool.ui.shell.FloatingBottomBarStyle
import com.elrino.luckytool.ui.theme.isInDarkTheme

import top.yukonga.miuix.kmp.basic.BadgedBox
import top.yukonga.miuix.kmp.basic.FloatingNavigationBar
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.NavigationBar
import top.yukonga.miuix.kmp.basic.NavigationBarItem
import top.yukonga.miuix.kmp.basic.NavigationItem
import top.yukonga.miuix.kmp.blur.BlendColorEntry
import top.yukonga.miuix.kmp.blur.BlurDefaults
import top.yukonga.miuix.kmp.blur.LayerBackdrop
import top.yukonga.miuix.kmp.blur.textureBlur
import top.yukonga.miuix.kmp.blur.highlight.Highlight
import top.yukonga.miuix.kmp.theme.MiuixTheme

/**
 * The docked and pill forms mark an item selected only when its index equals `selectedIndex`, so
 * an index outside the list highlights nothing there. The iOS-like form passes `selectedIndex` and
 * `onSelected` straight through.
 */
@Composable
fun MiuixBottomBar(
    items: List<MiuixBarItem>,
    selectedIndex: Int,
    onSelected: (Int) -> Unit,
    blurBackdrop: LayerBackdrop?,
    floating: Boolean,
    floatingStyle: FloatingBottomBarStyle = FloatingBottomBarStyle.Miuix,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        if (!floating) {
            // When a backdrop is given, the container is transparent so the blur behind it shows
            // through. Without one, the bar is drawn in the opaque surface color instead.
            MiuixBlurredBar(
                backdrop = blurBackdrop,
                content = {
                    val containerColor =
                        if (blurBackdrop != null) Color.Transparent else MiuixTheme.colorScheme.surface
                    NavigationBar(color = containerColor) {
                        // Each click lambda is remembered per `onSelected` and index, so items get
                        // the same lambda across recompositions until the callback or the item's
                        // position changes.
                        items.forEachIndexed { index, item ->
                            val onClick = remember(onSelected, index) {
                                { onSelected(index) }
                            }
                            // Equal weights split the bar width evenly, for example four items
                            // each take a quarter.
                            NavigationBarItem(
                                selected = index == selectedIndex,
                                onClick = onClick,
                                icon = item.icon,
                                label = item.label,
                                modifier = Modifier.weight(1f),
                                badgeContent = item.badge
                            )
                        }
                    }
                }
            )
        } else {
            if (floatingStyle == FloatingBottomBarStyle.IosLike) {
                // Only label and icon go into the navigation items here; badges reach the liquid
                // glass bar through `onBadgeContent`.
                val navigationItems = items.map { NavigationItem(it.label, it.icon) }
                val hasLayerBackdrop = blurBackdrop != null
                val isDarkTheme = isInDarkTheme()
                // The badge lookup indexes into the current `items`, so it expects indices within
                // that list. It is rebuilt whenever a new list instance arrives.
                val onBadgeContent = remember(items) {
                    { index: Int -> items[index].badge }
                }
                IosLiquidGlassNavigationBar(
                    items = navigationItems,
                    selected = selectedIndex,
                    onClick = onSelected,
                    backdrop = blurBackdrop,
                    hasLayerBackdrop = hasLayerBackdrop,
                    isDarkTheme = isDarkTheme,
                    false,
                    onBadgeContent = onBadgeContent
                )
            } else {
                val containerColor = MiuixTheme.colorScheme.surfaceContainer
                val hoveredModifier: Modifier
                val actualContainerColor: Color
                // This one value serves as both the blur shape's corner radius and the bar's
                // height. A 50 dp radius on a 50 dp tall bar leaves no straight vertical edge,
                // giving the pill its rounded ends.
                val barCorner: Dp = 50.dp
                val isDarkTheme = isInDarkTheme()
                // The highlight stroke is picked once per theme and re-picked only when dark mode
                // toggles.
                val highlight = remember(isDarkTheme) {
                    if (isDarkTheme) Highlight.glassStrokeMiddleDark
                    else Highlight.glassStrokeMiddleLight
                }
                // With a backdrop, the bar blurs it at radius 25 with a 60 percent alpha tint of
                // `surfaceContainer` and stays transparent itself. Without one, no blur modifier
                // is applied and the bar is filled with the opaque container color.
                if (blurBackdrop != null) {
                    val tint = BlendColorEntry(containerColor.copy(alpha = 0.6f))
                    hoveredModifier = Modifier.textureBlur(
                        backdrop = blurBackdrop,
                        shape = RoundedCornerShape(barCorner),
                        blurRadius = 25f,
                        colors = BlurDefaults.blurColors(blendColors = listOf(tint)),
                        highlight = highlight
                    )
                    actualContainerColor = Color.Transparent
                } else {
                    hoveredModifier = Modifier
                    actualContainerColor = containerColor
                }
                FloatingNavigationBar(
                    modifier = hoveredModifier,
                    color = actualContainerColor,
                    height = barCorner
                ) {
                    // Uses the same remembered per-index click lambda as the docked bar.
                    items.forEachIndexed { index, item ->
                        MiuixFloatingNavigationBarItem(
                            item = item,
                            selected = index == selectedIndex,
                            onClick = remember(onSelected, index) { { onSelected(index) } })
                    }
                }
            }

        }
    }
}

@Composable
private fun MiuixFloatingNavigationBarItem(
    item: MiuixBarItem,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The item keeps its own interaction source so it can read the pressed state. With the
    // indication set to null, the color change is the only visual press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Pressed items are dimmed, unselected items are faded, the selected item keeps full color
    val contentColor = when {
        // Pressed is checked first, so a pressed selected item drops to 0.7 alpha rather than
        // keeping full color; an unpressed unselected item sits at 0.6.
        pressed -> MiuixTheme.colorScheme.onSurfaceContainer.copy(alpha = if (selected) 0.7f else 0.5f)
        selected -> MiuixTheme.colorScheme.onSurfaceContainer
        else -> MiuixTheme.colorScheme.onSurfaceContainer.copy(alpha = 0.6f)
    }
    // The 48 by 48 dp minimum keeps a usable touch target around the 22 dp icon. `Role.Tab` with
    // the selected flag tells accessibility services which tab is current.
    Column(
        modifier = Modifier
            .defaultMinSize(48.dp, 48.dp)
            .selectable(
                selected = selected,
                onClick = onClick,
                interactionSource = interactionSource,
                indication = null,
                role = Role.Tab
            )
            .padding(horizontal = 6.dp, vertical = 5.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The badge slot renders nothing when the item has no badge. The label appears only as the
        // icon's content description, never as visible text.
        BadgedBox(badge = { item.badge?.invoke() }) {
            Icon(
                imageVector = item.icon,
                contentDescription = item.label,
                modifier = Modifier.size(22.dp),
                tint = contentColor
            )
        }
    }
}
