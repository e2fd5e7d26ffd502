package com.elrino.luckytool.ui.compose.scopes.statusbar

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Drag-to-reorder gesture handling for one status bar icon row. */
private class StatusBarIconDragHandler(
    private val afterLongPress: Boolean,
    private val item: String,
    private val items: SnapshotStateList<String>,
    private val dragDelta: MutableFloatState,
    private val dragRowTop: FloatArray,
    private val rowTops: HashMap<String, Float>,
    private val scrolledBy: FloatArray,
    private val startTops: HashMap<String, Float>,
    private val draggingItem: MutableState<String?>,
    private val dragFrom: MutableIntState,
    private val onApply: (String, String) -> Unit,
    private val step: Float,
    private val leftCount: MutableIntState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Copies rowTops into startTops so commitDrag works from the row positions at drag start,
        // whatever rowTops holds by the end. A row with no recorded top starts from 0f.
        val applyOnDragStart: (Offset) -> Unit = {
            draggingItem.value = item
            dragFrom.intValue = items.indexOf(item)
            dragDelta.floatValue = 0f
            dragRowTop[0] = rowTops[item] ?: 0f
            scrolledBy[0] = 0f
            startTops.clear()
            startTops.putAll(rowTops)
        }
        // Consuming the change stops other pointer handlers from acting on the same movement. Only
        // the vertical component adds to dragDelta, so sideways movement is ignored.
        val applyOnDrag: (PointerInputChange, Offset) -> Unit = { change, dragAmount ->
            change.consume()
            dragDelta.floatValue += dragAmount.y
        }
        val applyOnDragEnd: () -> Unit = {
            commitDrag(
                dragRowTop,
                dragDelta,
                scrolledBy,
                items,
                onApply,
                dragFrom,
                startTops,
                step,
                draggingItem,
                leftCount,
            )
        }
        // resetDrag is never given onApply, so a cancelled drag leaves the order unchanged.
        val applyOnDragCancel: () -> Unit = {
            resetDrag(dragDelta, scrolledBy, draggingItem, dragFrom)
        }
        // Both detectors share the same callbacks. The flag only decides whether dragging needs a
        // long press first.
        if (afterLongPress) {
            detectDragGesturesAfterLongPress(
                onDragStart = applyOnDragStart,
                onDragEnd = applyOnDragEnd,
                onDragCancel = applyOnDragCancel,
                onDrag = applyOnDrag,
            )
        } else {
            detectDragGestures(
                onDragStart = applyOnDragStart,
                onDragEnd = applyOnDragEnd,
                onDragCancel = applyOnDragCancel,
                onDrag = applyOnDrag,
            )
        }
    }
}
