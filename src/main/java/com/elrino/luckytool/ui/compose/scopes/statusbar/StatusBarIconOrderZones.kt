/*
 * Lets the user reorder status bar icon slots, plus the clock and notifications entries, across a
 * left and a right zone, and writes the result back through onApply as two comma-separated
 * strings. zoneSplit parses the two stored strings into zone lists. The composable flattens them
 * into one snapshot list whose first leftCount entries form the left zone; a marker entry keeps
 * that zone one row tall when it is empty. Drag state lives in snapshot state and plain boxes that
 * are handed to StatusBarIconDragHandler and dragTarget. Derived state computes the drop target
 * and the header counts, and a frame loop auto-scrolls the page during a drag. Every visible piece
 * switches between Miuix and Material styling through LocalUiMode.
 */
package com.elrino.luckytool.ui.compose.scopes.statusbar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.elrino.luckytool.R
import com.elrino.luckytool.ui.compose.components.LocalScopeListState
import com.elrino.luckytool.ui.theme.LocalUiMode
import com.elrino.luckytool.ui.theme.UiMode
import kotlinx.coroutines.isActive
import top.yukonga.miuix.kmp.basic.HorizontalDivider
import top.yukonga.miuix.kmp.basic.Icon
import top.yukonga.miuix.kmp.basic.Text
import top.yukonga.miuix.kmp.theme.MiuixTheme

/** 排序列表行的统一高度 */
private val OrderItemHeight = 64.dp

/** 边缘自动滚动：距视口上/下边缘多近开始滚动，以及每帧最大滚动距离 */
private val AutoScrollEdge = 150.dp
/**
 * Both values are converted to pixels with the current density inside the composable before they
 * reach autoScrollStep, so that function works purely in pixels.
 */
private val AutoScrollMaxSpeed = 12.dp

/**
 * 边缘自动滚动：按拖动行的视觉上边界计算本帧要滚动的距离（像素，向上为负），未进入边缘区则为 0。
 */
fun autoScrollStep(
    visualTop: Float,
    viewportHeight: Float,
    edge: Float,
    maxSpeed: Float
): Float {
    // A zero edge would divide by zero in the ratio below, so a non-positive edge or speed simply
    // disables scrolling.
    if (edge <= 0f || maxSpeed <= 0f) return 0f
    // The top test runs first, so it wins when the viewport is shorter than two edges. With edge
    // 150, viewport 1000 and speed 12: visualTop 50 gives -(100/150) ≈ -0.67, or about -8 px;
    // visualTop 900 gives (900-850)/150 ≈ 0.33, or 4 px; visualTop -100 gives -1.67, which is
    // clamped to -1, or -12 px.
    val ratio = when {
        visualTop < edge -> -((edge - visualTop) / edge) // 贴近上边缘
        visualTop > viewportHeight - edge -> (visualTop - (viewportHeight - edge)) / edge // 贴近下边缘
        else -> return 0f
    }.coerceIn(-1f, 1f)
    // The clamp caps the step at maxSpeed even when the row is dragged past the viewport edge.
    return ratio * maxSpeed
}

const val STATUS_BAR_ICON_ORDER_ENABLED_KEY = "statusbar_icon_order_enabled"
const val STATUS_BAR_ICON_ORDER_LEFT_KEY = "statusbar_icon_order_left"
const val STATUS_BAR_ICON_ORDER_RIGHT_KEY = "statusbar_icon_order_right"
/**
 * These two ids are accepted by zoneSplit alongside the slot ids, but they are pulled out and
 * reinserted by relative position instead of being kept in list order.
 */
const val STATUS_BAR_ICON_ORDER_CLOCK_ITEM = "clock"
const val STATUS_BAR_ICON_ORDER_NOTIFY_ITEM = "notifications"

/** 左区为空时的占位项标记（不是真图标，不写入结果配置） */
const val STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER = "__left_zone_empty__"

/**
 * 把左/右区配置（逗号分隔）解析为 (左区, 右区)：
 * - 只保留时钟、通知和 [StatusBarIconSlots.defaultOrder] 中的槽位，并去重；
 * - 两侧都未出现的框架槽位追加到右区末尾；
 * - 时钟/通知按其在配置中的相对位置插回所在区；两侧都未配置时放入左区（时钟在首位，通知在末位）。
 */
fun zoneSplit(leftRaw: String, rightRaw: String): Pair<List<String>, List<String>> {
    // Only ids in this list, plus the clock and notifications ids, survive parsing. Every id in it
    // ends up in exactly one of the two zones unless it is named in both strings.
    val slots = StatusBarIconSlots.defaultOrder
    // Parsing trims each token and drops empty and unknown ones. distinct keeps the first copy, so
    // "clock, ,clock" yields [clock]. Repeats are removed only within one string, not across the
    // two.
    fun parse(raw: String) = raw.split(',').map { it.trim() }
        .filter { it.isNotEmpty() && (it == STATUS_BAR_ICON_ORDER_CLOCK_ITEM || it == STATUS_BAR_ICON_ORDER_NOTIFY_ITEM || it in slots) }
        .distinct()
    val leftPref = parse(leftRaw)
    val rightPref = parse(rightRaw)
    // Slots are taken in their configured order, and clock and notifications are removed here so
    // they can be placed after the missing slots have been appended.
    val left = leftPref.filter { it != STATUS_BAR_ICON_ORDER_CLOCK_ITEM && it != STATUS_BAR_ICON_ORDER_NOTIFY_ITEM }.toMutableList()
    val right = rightPref.filter { it != STATUS_BAR_ICON_ORDER_CLOCK_ITEM && it != STATUS_BAR_ICON_ORDER_NOTIFY_ITEM }.toMutableList()
    // 两侧都未出现的框架槽位归右区
    slots.forEach { if (it !in left && it !in right) right.add(it) }
    // 时钟/通知按配置中的相对位置插回所在区
    for (item in listOf(STATUS_BAR_ICON_ORDER_CLOCK_ITEM, STATUS_BAR_ICON_ORDER_NOTIFY_ITEM)) {
        // If the item is named on either side, it goes left only when the left string names it, so
        // the left side wins when both do. If it is named nowhere, it goes left.
        val inPref = item in leftPref || item in rightPref
        val targetLeft = if (inPref) item in leftPref else true
        val zone = if (targetLeft) left else right
        val prefZone = if (targetLeft) leftPref else rightPref
        // The insert index is the number of items that precede it in its configured string and are
        // still present in the zone. For example, left "wifi,clock,bt" with zone [wifi, bt] gives
        // index 1, so the zone becomes [wifi, clock, bt]. Clock is inserted before notifications,
        // so clock counts when notifications is placed. An unconfigured clock goes first, and
        // unconfigured notifications go last in the left zone. Both strings empty gives left
        // [clock, notifications] with every slot on the right.
        val idx = if (item in prefZone) {
            prefZone.take(prefZone.indexOf(item)).count { it in zone }.coerceIn(0, zone.size)
        } else if (targetLeft && item == STATUS_BAR_ICON_ORDER_NOTIFY_ITEM) zone.size else 0
        zone.add(idx, item)
    }
    return left to right
}

/**
 * 把 [items] 中 [from] 处的项移到 [to]，并按移动是否跨过区边界调整 [leftCount]（左区项数）。
 * 占位标记被挤到非首位时移除；左区变空时在列表首位放入占位标记并返回 1。
 * 返回新的 leftCount。
 */
fun zoneDrop(items: MutableList<String>, leftCount: Int, from: Int, to: Int): Int {
    // Out-of-range indices and a no-op move return the boundary unchanged and leave the list
    // untouched.
    if (from !in items.indices || to !in items.indices || from == to) return leftCount
    // The item is removed first and then inserted, so to is its index in the resulting list.
    items.add(to, items.removeAt(from))
    // The boundary shifts only when the move crosses it. With leftCount 3, moving from 1 to 4
    // gives 2 ≤ 3 ≤ 4, so the left zone drops to 2. Moving from 5 to 2 gives 3 ≤ 3 ≤ 5, so it
    // grows to 4. Moving from 2 to 3 makes the last left item the first right item.
    val adjust = when {
        from + 1 <= leftCount && leftCount <= to -> -1   // 从左区拖到右区 → 左区少1
        to + 1 <= leftCount && leftCount <= from -> 1    // 从右区拖到左区 → 左区多1
        else -> 0                                        // 同区改顺序 → 边界不变
    }
    var newLeft = leftCount + adjust
    // The marker is meant only to sit at index 0. Start with [marker, a, b] and leftCount 1, then
    // drop b from 2 onto 0: adjust is +1, the list becomes [b, marker, a], and removing the marker
    // leaves [b, a] with leftCount 1.
    val emptyAt = items.indexOf(STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER)
    if (emptyAt > 0) {
        // 有项排到了占位标记之前：移除标记，左区计数随之减 1
        items.removeAt(emptyAt)
        newLeft -= 1
        newLeft = newLeft.coerceAtLeast(0)
    }
    // With [x, a, b] and leftCount 1, moving x from 0 to 2 gives newLeft 0, so the marker is
    // prepended: [marker, a, b, x] with leftCount 1. Callers can therefore rely on leftCount never
    // being zero.
    if (newLeft == 0) {
        // 左区已空：在列表首位放入占位标记，它单独构成左区
        items.add(0, STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER)
        newLeft = 1
    }
    return newLeft
}

/**
 * 状态栏图标排序：单一列表按 leftCount 分为左/右两区，拖动整行（长按）或手柄调整顺序与所在区，
 * 松手后通过 onApply(左区CSV, 右区CSV) 回写。
 */
@Composable
fun StatusBarIconOrderZones(
    leftRaw: String,
    rightRaw: String,
    onApply: (String, String) -> Unit
) {
    // Used only to resolve slot labels for the rows.
    val context = LocalContext.current
    // 配置变化时重建下面的全部状态
    val session = remember(leftRaw, rightRaw) { Any() }
    val (initLeft, initRight) = remember(session) { zoneSplit(leftRaw, rightRaw) }
    // 单一列表 = [左区, 右区]；左区为空时首项为占位标记
    val items = remember(session) {
        mutableStateListOf<String>().apply {
            if (initLeft.isEmpty()) add(STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER)
            addAll(initLeft); addAll(initRight)
        }
    }
    // When the left zone is empty, the marker counts as its single item. This keeps
    // items.take(leftCount) always non-empty and matches the rule zoneDrop enforces.
    val leftCount = remember(session) { mutableIntStateOf(if (initLeft.isEmpty()) 1 else initLeft.size) }
    val draggingItem = remember(session) { mutableStateOf<String?>(null) }
    // The index of the dragged row within items, or -1 when idle. The drag handler updates it.
    val rawDragIndex = remember(session) { mutableIntStateOf(-1) }
    // The row's pixel offset since the drag started. The auto-scroll loop also adds to it so the
    // row follows scrolled content.
    val accumulatedDrag = remember(session) { mutableFloatStateOf(0f) }
    val density = LocalDensity.current
    val itemHeightPx = with(density) { OrderItemHeight.toPx() }
    // 拖到视口上/下缘时用页级列表状态自动滚动
    val listState = LocalScopeListState.current
    // The window height is used because row tops come from positionInWindow, so both values share
    // window coordinates.
    val viewportHeight = LocalWindowInfo.current.containerSize.height.toFloat()
    val autoScrollEdgePx = with(density) { AutoScrollEdge.toPx() }
    val autoScrollMaxPx = with(density) { AutoScrollMaxSpeed.toPx() }
    // 各行在窗口中的 top
    val itemTops = remember(session) { HashMap<String, Float>() }
    // 拖动开始时的各行 top 快照，用于计算落点
    val baseTops = remember(session) { HashMap<String, Float>() }
    // 拖动行在拖动开始时的 top
    val dragStartTop = remember(session) { FloatArray(1) }
    // 拖动期间自动滚动的累计量
    val scrolledBy = remember(session) { FloatArray(1) }

    // 落点 = 拖动行视觉上边界越过的行中线数
    fun targetFromPosition(visualTop: Float): Int = dragTarget(items, baseTops, scrolledBy, itemHeightPx, visualTop)

    // 拖动中的落点索引，未拖动时为 -1
    val target by remember(session) {
        // The visual top is start top + drag offset - scrolled amount. Auto-scroll adds the same
        // amount to both drag and scrolledBy, so scrolling alone leaves the visual top unchanged.
        // It only re-evaluates when draggingItem or accumulatedDrag changes, because the arrays
        // are not observed.
        derivedStateOf {
            if (draggingItem.value == null) {
                -1
            } else targetFromPosition(
                dragStartTop[0] + (accumulatedDrag.floatValue - scrolledBy[0])
            )
        }
    }
    // 区标题显示的 (左区数, 右区数)，拖动中按落点预估
    val derivedLeftCount by remember(session) {
        // Mirrors zoneDrop's crossing rule to preview counts before the drop.
        derivedStateOf {
            val idx = rawDragIndex.intValue
            val id = draggingItem.value
            val empty = items.firstOrNull() == STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER
            // 右区项数 = 总数 - 左区项数（占位标记已计入左区项数）
            val rightCount = items.size - leftCount.intValue
            // Checking the index guards against a stale index left after the list changes.
            if (id != null && idx in items.indices) {
                val ti = target
                // 左区为空时落点为首位才算进左区；否则按是否跨过区边界增减
                val hov = if (empty) {
                    // In the empty case the right count drops by one only when the target is 0.
                    // Example: 6 items with the marker and leftCount 1, dragging index 3 onto 0,
                    // gives (1, 4).
                    if (ti == 0) 1 else 0
                } else {
                    // Example: leftCount 3, 8 items, dragging index 1 onto target 4. hov is 2 and
                    // cross is -1, giving (2, 6), which sums to the 8 real items.
                    if (idx + 1 <= leftCount.intValue && leftCount.intValue <= ti) leftCount.intValue - 1
                    else if (ti + 1 <= leftCount.intValue && leftCount.intValue <= idx) leftCount.intValue + 1
                    else leftCount.intValue
                }
                // 右区随之反向增减
                val cross = if (ti + 1 <= leftCount.intValue && leftCount.intValue <= idx) 1
                else if (idx + 1 <= leftCount.intValue && leftCount.intValue <= ti) -1
                else 0
                hov to (rightCount - cross)
            } else (if (empty) 0 else leftCount.intValue) to rightCount
        }
    }

    // 拖动 Modifier：rowDrag 为整行（长按后拖动），否则为手柄（直接拖动）
    val dragModifier: (String, Boolean) -> Modifier = { item: String, rowDrag: Boolean ->
        Modifier
            .onGloballyPositioned { itemTops[item] = it.positionInWindow().y }
            .pointerInput(
                session, rowDrag,
                StatusBarIconDragHandler(
                    rowDrag, item, items, accumulatedDrag, dragStartTop, itemTops, scrolledBy, baseTops,
                    draggingItem, rawDragIndex, onApply, itemHeightPx, leftCount
                )
            )
    }

    // 拖动中拖动行接近视口上/下缘时逐帧 scrollBy 自动滚动，
    // 滚动量同时计入拖动位移与 scrolledBy，使拖动行跟随内容、落点保持正确
    LaunchedEffect(draggingItem.value, session) {
        // Without a page list state there is nothing to scroll, so the drag proceeds without
        // auto-scroll.
        val pageListState = listState ?: return@LaunchedEffect
        // Keyed on draggingItem, so the effect starts when a drag begins and is cancelled when it
        // ends or the dragged item changes.
        if (draggingItem.value == null || viewportHeight <= 0f) return@LaunchedEffect
        while (isActive && draggingItem.value != null) {
            // Suspends until the next frame, which paces the loop at one scroll step per frame.
            withFrameNanos { }
            val visualTop = dragStartTop[0] + (accumulatedDrag.floatValue - scrolledBy[0])
            val step = autoScrollStep(visualTop, viewportHeight, autoScrollEdgePx, autoScrollMaxPx)
            if (step != 0f) {
                // The list may consume less than the step, or nothing at its ends. Only the
                // consumed amount is added to the drag state, so the row never drifts from the
                // content.
                val consumed = pageListState.scrollBy(step)
                if (consumed != 0f) {
                    accumulatedDrag.floatValue += consumed
                    scrolledBy[0] += consumed
                }
            }
        }
    }

    Column(modifier = Modifier.fillMaxWidth()) {
        // 重置为默认顺序：时钟、通知在左区，其余槽位在右区
        OrderResetRow(onReset = {
            val (l, r) = zoneSplit(STATUS_BAR_ICON_ORDER_CLOCK_ITEM, "")
            items.clear(); items.addAll(l); items.addAll(r)
            leftCount.intValue = l.size
            onApply(l.joinToString(","), "")
        })
        // Read once per composition, so both headers show the same snapshot of counts.
        val leftTotal = derivedLeftCount.first
        val rightTotal = derivedLeftCount.second
        ZoneDivider(modifier = Modifier.padding(horizontal = 16.dp))
        ZoneHeader(text = stringResource(R.string.statusbar_icon_order_zone_left, leftTotal), topPadding = 12.dp)
        // 左区；序号为区内第几项
        items.take(leftCount.intValue).forEachIndexed { index, item ->
            if (item == STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER) {
                // 左区为空时的占位行；拖动落点为首位时高亮
                LeftZoneEmptyRow(
                    modifier = Modifier.onGloballyPositioned { itemTops[STATUS_BAR_ICON_ORDER_LEFT_EMPTY_MARKER] = it.positionInWindow().y },
                    highlighted = draggingItem.value != null && target == index
                )
            } else key(item) {
                // The number restarts at 1 in each zone, while highlighting and offset use the
                // absolute list index.
                OrderItemRow(
                    number = index + 1,
                    label = StatusBarIconSlots.label(context, item),
                    slot = item,
                    dragging = draggingItem.value == item,
                    highlighted = draggingItem.value != item && target == index,
                    // 只有拖动行随拖动位移平移
                    rowOffset = { offsetFor(items, accumulatedDrag, draggingItem, rawDragIndex, index) },
                    rowDragModifier = dragModifier(item, true),
                    handleDragModifier = dragModifier(item, false)
                )
            }
        }
        ZoneDivider(modifier = Modifier.padding(horizontal = 16.dp))
        ZoneHeader(text = stringResource(R.string.statusbar_icon_order_zone_right, rightTotal), topPadding = 8.dp)
        // 右区；序号为区内第几项
        items.drop(leftCount.intValue).forEachIndexed { index, item ->
            key(item) {
                // Right-zone rows add leftCount to turn the zone-local index into the absolute
                // index that target and rawDragIndex use.
                OrderItemRow(
                    number = index + 1,
                    label = StatusBarIconSlots.label(context, item),
                    slot = item,
                    dragging = draggingItem.value == item,
                    highlighted = draggingItem.value != item && target == leftCount.intValue + index,
                    rowOffset = { offsetFor(items, accumulatedDrag, draggingItem, rawDragIndex, leftCount.intValue + index) },
                    rowDragModifier = dragModifier(item, true),
                    handleDragModifier = dragModifier(item, false)
                )
            }
        }
    }
}

/**
 * Only the row at the dragged index moves; all others stay at their laid-out position. The result
 * is read through the rowOffset lambda inside graphicsLayer, so drag updates only redraw the layer
 * instead of recomposing the row.
 */
private fun offsetFor(
    list: List<String>,
    dragDelta: MutableFloatState,
    draggingItem: MutableState<String?>,
    dragIndex: MutableIntState,
    index: Int
): Float {
    if (draggingItem.value == null) return 0f
    val idx = dragIndex.intValue
    return if (idx in list.indices && index == idx) dragDelta.floatValue else 0f
}

/**
 * Builds one padding modifier and shares it across both styles, so headers align the same way in
 * either UI mode.
 */
@Composable
private fun ZoneHeader(text: String, topPadding: Dp) {
    val modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = topPadding, end = 16.dp, bottom = 4.dp)
    // Only the Miuix mode gets Miuix styling; any other mode falls back to Material 3.
    if (LocalUiMode.current == UiMode.Miuix) {
        Text(
            text = text,
            modifier = modifier,
            color = MiuixTheme.colorScheme.onBackgroundVariant,
            style = MiuixTheme.textStyles.footnote1
        )
    } else {
        androidx.compose.material3.Text(
            text = text,
            modifier = modifier,
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.labelLarge
        )
    }
}

@Composable
private fun ZoneDivider(modifier: Modifier = Modifier) {
    // The same Miuix-or-else split as the header, so dividers match the active UI mode.
    if (LocalUiMode.current == UiMode.Miuix) {
        HorizontalDivider(modifier = modifier)
    } else {
        androidx.compose.material3.HorizontalDivider(modifier = modifier)
    }
}

/** 左区为空时的占位行：居中提示文字；highlighted 时整行高亮 */
@Composable
private fun LeftZoneEmptyRow(modifier: Modifier, highlighted: Boolean) {
    // The row uses OrderItemHeight, so the marker occupies one row slot like a real item, which
    // the position-based drop math relies on.
    val hint = stringResource(R.string.statusbar_icon_order_left_empty)
    when (LocalUiMode.current) {
        UiMode.Miuix -> {
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .height(OrderItemHeight)
                    .then(if (highlighted) Modifier.background(MiuixTheme.colorScheme.primary.copy(alpha = 0.08f)) else Modifier)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(text = hint, color = MiuixTheme.colorScheme.onBackgroundVariant, style = MiuixTheme.textStyles.footnote1)
            }
        }
        UiMode.Material -> {
            Row(
                modifier = modifier
                    .fillMaxWidth()
                    .height(OrderItemHeight)
                    .then(if (highlighted) Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)) else Modifier)
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                androidx.compose.material3.Text(text = hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** 排序列表行：序号、名称/槽位两行文字、拖动手柄；拖动中的行置顶并加底色，落点行高亮 */
@Composable
private fun OrderItemRow(
    number: Int,
    label: String,
    slot: String,
    dragging: Boolean,
    highlighted: Boolean,
    rowOffset: () -> Float,
    rowDragModifier: Modifier,
    handleDragModifier: Modifier
) {
    // Both branches take identical arguments, so the drag behaviour is the same and only the
    // visuals differ per mode.
    when (LocalUiMode.current) {
        UiMode.Miuix -> MiuixOrderItemRow(
            number = number,
            label = label,
            slot = slot,
            dragging = dragging,
            highlighted = highlighted,
            rowOffset = rowOffset,
            rowDragModifier = rowDragModifier,
            handleDragModifier = handleDragModifier
        )

        UiMode.Material -> MaterialOrderItemRow(
            number = number,
            label = label,
            slot = slot,
            dragging = dragging,
            highlighted = highlighted,
            rowOffset = rowOffset,
            rowDragModifier = rowDragModifier,
            handleDragModifier = handleDragModifier
        )
    }
}

@Composable
private fun MiuixOrderItemRow(
    number: Int,
    label: String,
    slot: String,
    dragging: Boolean,
    highlighted: Boolean,
    rowOffset: () -> Float,
    rowDragModifier: Modifier,
    handleDragModifier: Modifier
) {
    // zIndex raises the dragged row so its translated copy draws over its neighbours. The
    // background comes after graphicsLayer, so it moves with the row. Padding is applied last, so
    // the background and row drag area span the full width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(OrderItemHeight)
            .zIndex(if (dragging) 1f else 0f)
            .graphicsLayer { translationY = rowOffset() }
            .then(
                when {
                    dragging -> Modifier.background(MiuixTheme.colorScheme.onBackground.copy(alpha = 0.06f))
                    highlighted -> Modifier.background(MiuixTheme.colorScheme.primary.copy(alpha = 0.08f))
                    else -> Modifier
                }
            )
            .then(rowDragModifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 列表序号
        Text(
            text = number.toString(),
            modifier = Modifier.width(28.dp),
            color = MiuixTheme.colorScheme.onBackgroundVariant,
            style = MiuixTheme.textStyles.body2
        )
        // The weight gives the text column all space left after the fixed-width number and the 48
        // dp handle.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = label,
                style = MiuixTheme.textStyles.main
            )
            Text(
                text = slot,
                color = MiuixTheme.colorScheme.onBackgroundVariant,
                style = MiuixTheme.textStyles.footnote1
            )
        }
        // The 48 dp box is the handle's touch target, and it carries the handle variant of the
        // drag modifier inside the row that carries the row variant.
        Box(
            modifier = Modifier
                .size(48.dp)
                .then(handleDragModifier),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Filled.Menu,
                contentDescription = null,
                tint = MiuixTheme.colorScheme.onBackgroundVariant
            )
        }
    }
}

@Composable
private fun MaterialOrderItemRow(
    number: Int,
    label: String,
    slot: String,
    dragging: Boolean,
    highlighted: Boolean,
    rowOffset: () -> Float,
    rowDragModifier: Modifier,
    handleDragModifier: Modifier
) {
    // Mirrors the Miuix row with Material colours, using surfaceVariant instead of a translucent
    // tint for the dragged row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(OrderItemHeight)
            .zIndex(if (dragging) 1f else 0f)
            .graphicsLayer { translationY = rowOffset() }
            .then(
                when {
                    dragging -> Modifier.background(MaterialTheme.colorScheme.surfaceVariant)
                    highlighted -> Modifier.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                    else -> Modifier
                }
            )
            .then(rowDragModifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 列表序号
        androidx.compose.material3.Text(
            text = number.toString(),
            modifier = Modifier.width(28.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
        Column(modifier = Modifier.weight(1f)) {
            androidx.compose.material3.Text(
                text = label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
            androidx.compose.material3.Text(
                text = slot,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Box(
            modifier = Modifier
                .size(48.dp)
                .then(handleDragModifier),
            contentAlignment = Alignment.Center
        ) {
            androidx.compose.material3.Icon(
                imageVector = Icons.Filled.Menu,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/** 重置行：点击恢复默认排序 */
@Composable
private fun OrderResetRow(onReset: () -> Unit) {
    // Strings are resolved once, outside the branch, so both styles share them.
    val resetTitle = stringResource(R.string.statusbar_icon_order_reset)
    val resetSummary = stringResource(R.string.statusbar_icon_order_reset_summary)
    when (LocalUiMode.current) {
        // The row has the same fixed height as list rows, and the whole row is clickable to
        // trigger the reset.
        UiMode.Miuix -> Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(OrderItemHeight)
                .clickable(onClick = onReset)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = resetTitle, style = MiuixTheme.textStyles.main)
                Text(text = resetSummary, color = MiuixTheme.colorScheme.onBackgroundVariant, style = MiuixTheme.textStyles.footnote1)
            }
            Icon(imageVector = Icons.Filled.RestartAlt, contentDescription = null, tint = MiuixTheme.colorScheme.onBackgroundVariant)
        }

        UiMode.Material -> Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(OrderItemHeight)
                .clickable(onClick = onReset)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                androidx.compose.material3.Text(
                    text = resetTitle,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyLarge
                )
                androidx.compose.material3.Text(
                    text = resetSummary,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            androidx.compose.material3.Icon(
                imageVector = Icons.Filled.RestartAlt,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
