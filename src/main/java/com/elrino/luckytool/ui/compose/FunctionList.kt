/*
 * Shows a scrollable list of function rows in one of two styles, chosen from the current UI mode:
 * Miuix cards or Material list items. FunctionList sets up padding, insets and overscroll for the
 * active mode and keys each item by its page key. A click on a row calls onOpenPage with that
 * row's page key and title. Both row styles share FunctionRowIcon, which shows an app icon from
 * AppIconCache when the row has a package name and otherwise a category badge looked up by page
 * key.
 */
package com.elrino.luckytool.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberOverscrollEffect
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.elrino.luckytool.ui.compose.components.material.LocalShellBottomInset
import com.elrino.luckytool.ui.compose.components.material.MaterialListItem
import com.elrino.luckytool.ui.compose.components.material.materialBottomInset
import com.elrino.luckytool.ui.shell.LocalCategoryBadgeColors
import com.elrino.luckytool.ui.theme.LocalMonochromeAppearance
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import com.elrino.luckytool.utils.AppIconCache

import top.yukonga.miuix.kmp.basic.Card as MiuixCard
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.icon.MiuixIcons
import top.yukonga.miuix.kmp.icon.basic.ArrowRight
import top.yukonga.miuix.kmp.theme.MiuixTheme
import top.yukonga.miuix.kmp.utils.overScrollVertical
import top.yukonga.miuix.kmp.utils.scrollEndHaptic

/**
 * The badge is 42dp, so it sits centered inside the 48dp icon slot with a 3dp margin on each side,
 * and its glyph is 28dp.
 */
private val CategoryBadgeSize = 42.dp

private val CategoryBadgeGlyphSize = 28.dp

private val CategoryBadgeCornerSize = 10.dp

@Composable
fun FunctionList(
    rows: List<FunctionRow>,
    padding: PaddingValues,
    onOpenPage: (String, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val isMiuix = LocalUiMode.current == UiMode.Miuix
    val layoutDirection = LocalLayoutDirection.current
    val listState = rememberLazyListState()
    // Miuix mode leaves the outer padding off the modifier and adds it to contentPadding instead,
    // so rows scroll beneath the bars. Material mode pads the list itself and consumes those
    // insets so that descendants do not apply them a second time.
    val listModifier = if (isMiuix) {
        modifier.fillMaxSize().scrollEndHaptic().overScrollVertical()
    } else {
        modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)
    }
    // For example, in Miuix mode with a 0dp start inset the first item starts 12dp from the edge.
    // Material mode ignores padding here because the modifier already applied it, and adds the
    // shell bottom inset under the last row.
    val listPadding = if (isMiuix) PaddingValues(
        start = padding.calculateStartPadding(layoutDirection) + 12.dp,
        top = padding.calculateTopPadding() + 6.dp,
        end = padding.calculateEndPadding(layoutDirection) + 12.dp,
        bottom = padding.calculateBottomPadding() + materialBottomInset(),
    ) else PaddingValues(
        start = 16.dp,
        end = 16.dp,
        bottom = 16.dp + LocalShellBottomInset.current,
    )
    // Miuix mode passes a null overscrollEffect and uses the overScrollVertical modifier for
    // overscroll instead.
    LazyColumn(
        modifier = listModifier,
        state = listState,
        contentPadding = listPadding,
        verticalArrangement = Arrangement.spacedBy(if (isMiuix) 12.dp else 2.dp),
        overscrollEffect = if (isMiuix) null else rememberOverscrollEffect(),
    ) {
        // Compose requires LazyColumn item keys to be unique, so two rows with the same pageKey
        // would cause an exception here.
        itemsIndexed(
            items = rows,
            key = { _, row -> row.pageKey },
        ) { _, row ->
            if (isMiuix) MiuixFunctionRow(row = row, onClick = { onOpenPage(row.pageKey, row.title) })
            else MaterialFunctionRow(row = row, onClick = { onOpenPage(row.pageKey, row.title) })
        }
    }
}

/**
 * Draws one clickable card with the icon, a single-line title, an optional summary and an end
 * chevron.
 */
@Composable
private fun MiuixFunctionRow(row: FunctionRow, onClick: () -> Unit) {
    val layoutDirection = LocalLayoutDirection.current
    val isRtl = layoutDirection == LayoutDirection.Rtl
    MiuixCard(
        modifier = Modifier.fillMaxWidth(),
        showIndication = true,
        insideMargin = PaddingValues(10.dp, 8.dp, 16.dp, 8.dp),
        onClick = onClick,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FunctionRowIcon(row)
            Spacer(Modifier.width(10.dp))
            // The weight gives the text column all width left over after the icon and chevron, so
            // long titles are cut off with an ellipsis and do not push the chevron out of the
            // card.
            Column(Modifier.weight(1f)) {
                Text(
                    row.title,
                    color = MiuixTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MiuixTheme.textStyles.main,
                )
                // When the summary is null no second Text is emitted, so the title is centered by
                // itself against the icon.
                row.summary?.let { summary ->
                    Text(
                        summary,
                        color = MiuixTheme.colorScheme.onSurfaceVariantSummary,
                        fontSize = 12.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = FUNCTION_SUMMARY_MAX_LINES,
                    )
                }
            }
            Image(
                imageVector = MiuixIcons.Basic.ArrowRight,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(10.dp, 16.dp)
                    // Mirror the chevron for right-to-left layouts.
                    .graphicsLayer { if (isRtl) scaleX = -1f },
                colorFilter = ColorFilter.tint(MiuixTheme.colorScheme.onSurfaceVariantActions),
            )
        }
    }
}

/**
 * The Miuix and Material rows both cap the summary at this many lines.
 */
private const val FUNCTION_SUMMARY_MAX_LINES = 2

/**
 * This is the Material counterpart of MiuixFunctionRow. supportingContent is null when there is no
 * summary, so the list item uses its single-line layout.
 */
@Composable
fun MaterialFunctionRow(row: FunctionRow, onClick: () -> Unit) {
    // The trailing arrow comes from a shared FunctionListSingletons value and is not built again
    // for each row.
    MaterialListItem(
        onClick = onClick,
        headlineContent = { androidx.compose.material3.Text(row.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = row.summary?.let { summary ->
            {
                androidx.compose.material3.Text(
                    summary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = FUNCTION_SUMMARY_MAX_LINES,
                )
            }
        },
        leadingContent = { FunctionRowIcon(row) },
        trailingContent = FunctionListSingletons.functionListArrowIcon,
    )
}

/**
 * A row without a package name shows the badge registered for its page key. That lookup can return
 * null, and CategoryBadgeIcon then draws its fallback.
 */
@Composable
private fun FunctionRowIcon(row: FunctionRow) {
    val packName = row.packName
    Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
        if (packName == null) {
            CategoryBadgeIcon(badge = CategoryBadges[row.pageKey])
        } else {
            AppIcon(packName)
        }
    }
}

@Composable
private fun AppIcon(packName: String) {
    val context = LocalContext.current
    // The icon is requested in pixels at the slot size, so the cache entry matches the 48dp slot
    // at the current density.
    val sizePx = with(LocalDensity.current) { 48.dp.roundToPx() }
    // The state is kept per context, package and pixel size, so a change to any of them fetches a
    // new entry. The state's value changes once loading finishes, and this recomposes the icon.
    val iconState = remember(context, packName, sizePx) { AppIconCache.state(context, packName, sizePx) }
    val bitmap = iconState.value
    val hasBitmap = bitmap != null
    // Alpha starts at 1 when the bitmap is already available on first composition, so cached icons
    // appear without a fade. The Animatable is recreated whenever iconState changes.
    val alpha = remember(iconState) { Animatable(if (hasBitmap) 1f else 0f) }
    // Fade in icons that finish loading after the first composition.
    LaunchedEffect(bitmap) { if (hasBitmap && alpha.value < 1f) alpha.animateTo(1f, tween(150)) }
    // Nothing is drawn until the bitmap exists, and the 48dp slot stays empty meanwhile.
    bitmap?.let { loaded ->
        val monochrome = LocalMonochromeAppearance.current
        // In monochrome appearance a saturation of 0 turns the icon into grayscale.
        val colorFilter = if (monochrome) ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) }) else null
        Image(
            bitmap = loaded,
            contentDescription = null,
            modifier = Modifier.fillMaxSize().graphicsLayer { this.alpha = alpha.value },
            colorFilter = colorFilter,
        )
    }
}

/**
 * Draws a rounded square badge whose colors depend on whether colored category badges are turned
 * on.
 */
@Composable
private fun CategoryBadgeIcon(badge: CategoryBadge?) {
    val coloredBadge = LocalCategoryBadgeColors.current
    val colors = MaterialTheme.colorScheme
    // With colored badges the container uses the badge's own color, or a fixed fallback color when
    // there is no badge, and the glyph is white. Otherwise both colors come from the theme's
    // secondary container pair and any badge color is ignored.
    val container = if (coloredBadge) badge?.color ?: Color(0xFF607D8B) else colors.secondaryContainer
    val content = if (coloredBadge) Color.White else colors.onSecondaryContainer
    Box(
        Modifier.size(CategoryBadgeSize).clip(RoundedCornerShape(CategoryBadgeCornerSize)).background(container),
        contentAlignment = Alignment.Center,
    ) {
        // When no badge is found, a generic apps glyph is shown.
        Icon(
            imageVector = badge?.icon ?: Icons.Filled.Apps,
            contentDescription = null,
            modifier = Modifier.size(CategoryBadgeGlyphSize),
            tint = content,
        )
    }
}
