/*
 * Draws top-app-bar actions as either Miuix or Material 3 widgets, chosen by reading LocalUiMode
 * during composition. The painter overload of TopBarActionButton does the drawing. The ImageVector
 * overload picks one icon per mode, turns it into a painter and hands it to the painter overload.
 * TopBarOverflowMenu turns TopBarOverflowItem labels and callbacks into a Miuix overlay dropdown
 * or a Material popup menu, and keeps the open state itself only in the Material case.
 */
package com.elrino.luckytool.ui.compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.ui.theme.LocalUiMode
import top.yukonga.miuix.kmp.basic.DropdownEntry
import top.yukonga.miuix.kmp.basic.DropdownItem
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.IconButton
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.extended.MoreCircle
import top.yukonga.miuix.kmp.menu.OverlayIconDropdownMenu
import top.yukonga.miuix.kmp.theme.MiuixTheme

@Composable
fun TopBarActionButton(
    onClick: () -> Unit,
    contentDescription: String?,
    painter: Painter,
    modifier: Modifier = Modifier,
) {
    when (LocalUiMode.current) {
        UiMode.Miuix -> IconButton(
            onClick = onClick,
            modifier = modifier,
        ) {
            // Miuix icons are tinted with the theme's onBackground colour. The Material branch
            // passes no tint, so the Material Icon default applies.
            Icon(
                painter = painter,
                contentDescription = contentDescription,
                tint = MiuixTheme.colorScheme.onBackground,
            )
        }

        UiMode.Material -> androidx.compose.material3.IconButton(
            onClick = onClick,
            modifier = modifier,
        ) {
            androidx.compose.material3.Icon(
                painter = painter,
                contentDescription = contentDescription,
            )
        }
    }
}

/**
 * miuixIcon defaults to materialIcon, so a caller that passes one vector gets the same icon in
 * both modes.
 */
@Composable
fun TopBarActionButton(
    onClick: () -> Unit,
    contentDescription: String?,
    materialIcon: ImageVector,
    miuixIcon: ImageVector = materialIcon,
    modifier: Modifier = Modifier,
) {
    // Only the vector for the current mode becomes a painter, so the painter overload draws
    // whichever icon was chosen.
    val painter = rememberVectorPainter(
        image = when (LocalUiMode.current) {
            UiMode.Miuix -> miuixIcon
            UiMode.Material -> materialIcon
        }
    )
    TopBarActionButton(
        onClick = onClick,
        contentDescription = contentDescription,
        painter = painter,
        modifier = modifier,
    )
}

/**
 * Items appear in list order, and each item's onClick runs when its row is chosen.
 */
@Composable
fun TopBarOverflowMenu(
    items: List<TopBarOverflowItem>,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    val uiMode = LocalUiMode.current
    when (uiMode) {
        // All items go into one DropdownEntry, so Miuix shows them as a single group, and the
        // library handles opening and closing.
        UiMode.Miuix -> OverlayIconDropdownMenu(
            modifier = modifier,
            items = listOf(
                DropdownEntry(
                    items = items.map { item ->
                        DropdownItem(
                            text = item.label,
                            onClick = item.onClick,
                        )
                    },
                ),
            ),
            content = {
                Icon(
                    imageVector = MiuixIcons.MoreCircle,
                    contentDescription = contentDescription,
                    tint = MiuixTheme.colorScheme.onBackground,
                )
            },
        )

        UiMode.Material -> {
            // The remembered flag survives recomposition but exists only in this branch, so a
            // switch of UI mode drops it and the menu starts closed.
            var expanded by remember { mutableStateOf(false) }
            Box(
                modifier = modifier,
                contentAlignment = Alignment.TopStart,
            ) {
                // The button only opens the menu. It closes through onDismissRequest or when an
                // item is chosen.
                androidx.compose.material3.IconButton(
                    onClick = { expanded = true },
                ) {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Filled.MoreVert,
                        contentDescription = contentDescription,
                    )
                }
                androidx.compose.material3.DropdownMenuPopup(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                ) {
                    // groupShape(0, 1) styles this as group 0 of 1, the only group. The vertical
                    // scroll lets a long item list scroll inside the popup.
                    androidx.compose.material3.DropdownMenuGroup(
                        shapes = MenuDefaults.groupShape(0, 1),
                        modifier = Modifier.verticalScroll(rememberScrollState()),
                    ) {
                        // Each row passes its index and the item count to MenuDefaults.itemShape,
                        // so three items ask for shapes (0, 3), (1, 3) and (2, 3). A click sets
                        // expanded to false before it runs the item's callback, so the menu closes
                        // even if the callback opens something else.
                        items.forEachIndexed { index, item ->
                            androidx.compose.material3.DropdownMenuItem(
                                onClick = {
                                    expanded = false
                                    item.onClick()
                                },
                                text = {
                                    androidx.compose.material3.Text(text = item.label)
                                },
                                shape = MenuDefaults.itemShape(index, items.size).shape,
                            )
                        }
                    }
                }
            }
        }
    }
}
