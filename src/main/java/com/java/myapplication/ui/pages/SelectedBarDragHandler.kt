/*
 * Lets a horizontal list be reordered by long-press dragging. A press picks the visible item under
 * the pointer, and each drag adds to a horizontal offset. When the dragged item's shifted center
 * lands inside another visible item, the topic moves to that position through currentOnReorder.
 * draggingIndex and dragOffset are shared state, and both are cleared when the gesture ends or is
 * cancelled.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

import com.java.myapplication.data.HupuTopicInfo

/**
 * currentList and currentOnReorder are read through State while dragging, so each move uses the
 * latest list and callback.
 */
private class SelectedBarDragHandler(
    private val listState: LazyListState,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffset: MutableFloatState,
    private val currentList: State<List<HupuTopicInfo>>,
    private val currentOnReorder: State<(List<HupuTopicInfo>) -> Unit>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectDragGesturesAfterLongPress(
            onDragStart = { offset ->
                listState.layoutInfo.visibleItemsInfo.firstOrNull {
                    // Only x is checked, with both ends included. A press over no item leaves
                    // draggingIndex null, so later drags do nothing.
                    offset.x.toInt() in it.offset..(it.offset + it.size)
                }?.let {
                    draggingIndex.value = it.index
                }
            },
            onDragEnd = {
                draggingIndex.value = null
                dragOffset.floatValue = 0f
            },
            onDragCancel = {
                draggingIndex.value = null
                dragOffset.floatValue = 0f
            },
            onDrag = { change, delta ->
                change.consume()
                val fromIndex = draggingIndex.value ?: return@detectDragGesturesAfterLongPress
                dragOffset.floatValue += delta.x

                val dragging = listState.layoutInfo.visibleItemsInfo.firstOrNull {
                    // If the dragged item is no longer visible, the drag only adds to the offset.
                    it.index == fromIndex
                } ?: return@detectDragGesturesAfterLongPress
                // Horizontal center of the dragged item, shifted by the current drag offset
                val draggingCenter = dragging.offset + dragging.size / 2f + dragOffset.floatValue

                val target = listState.layoutInfo.visibleItemsInfo.firstOrNull {
                    // The bounds are strict. Example: a dragged item at 0 with size 100 and offset
                    // 60 has center 110, which falls inside a neighbour at 100 with size 100.
                    it.index != fromIndex &&
                        draggingCenter > it.offset &&
                        draggingCenter < it.offset + it.size
                } ?: return@detectDragGesturesAfterLongPress

                val curr = currentList.value
                if (target.index < curr.size) {
                    // This is a move, not a swap: moving from 0 to 2 in [A,B,C] gives [B,C] and
                    // then [B,C,A].
                    val newList = curr.toMutableList()
                    val item = newList.removeAt(fromIndex)
                    newList.add(target.index, item)
                    currentOnReorder.value(newList)
                    // The item now sits at target.index, so tracking follows it and the offset
                    // restarts at its new slot.
                    draggingIndex.value = target.index
                    dragOffset.floatValue = 0f
                }
            }
        )
    }
}
