/*
 * Long-press drag gesture that reorders a horizontal string list through shared Compose state.
 * Drag start records which visible item was pressed; each drag step adds the x delta to the offset
 * and, when the dragged item's shifted center enters another visible item, moves the element there
 * and passes the new list to the reorder callback. End or cancel clears both index and offset.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ReorderDragHandler(
	private val listState: LazyListState,
	private val draggingIndex: MutableState<Int?>,
	private val dragOffset: MutableState<Float>,
	private val currentList: State<List<String>>,
	private val currentOnReorder: State<(List<String>) -> Unit>,
) : PointerInputEventHandler {
	override suspend fun PointerInputScope.invoke() {
		detectDragGesturesAfterLongPress(
			onDragStart = { offset: Offset -> handleDragStart(offset) },
			onDragEnd = { clearDrag() },
			onDragCancel = { clearDrag() },
			onDrag = { change: PointerInputChange, delta: Offset -> handleDrag(change, delta) },
		)
	}

	private fun handleDragStart(offset: Offset) {
		// Hit-testing compares only x against item offsets and sizes.
		val tx: Int = offset.x.toInt()
		val item = listState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
			tx >= item.offset && tx <= item.offset + item.size
		}
		// If the press misses every visible item, no index is set and drag steps return early.
		if (item != null) writeDraggingIndex(draggingIndex, item.index)
	}

	private fun clearDrag() {
		writeDraggingIndex(draggingIndex, null)
		writeDragOffset(dragOffset, 0f)
	}

	private fun handleDrag(change: PointerInputChange, offset: Offset) {
		change.consume()
		val idx = readDraggingIndex(draggingIndex) ?: return
		writeDragOffset(dragOffset, readDragOffset(dragOffset) + offset.x)
		val centerInfo = listState.layoutInfo.visibleItemsInfo.find { it.index == idx } ?: return
		// Center of the dragged item, shifted by the accumulated drag
		val visibleX = centerInfo.offset + centerInfo.size / 2f + readDragOffset(dragOffset)
		val target = listState.layoutInfo.visibleItemsInfo.firstOrNull { other ->
			other.index != idx && visibleX > other.offset && visibleX < other.offset + other.size
		} ?: return
		val reorderedList = readCurrentList(currentList)
		if (target.index < reorderedList.size) {
			val newList = reorderedList.toMutableList()
			// Example: dragging index 1 over index 3 in [a,b,c,d] removes b, then inserts at 3,
			// giving [a,c,d,b].
			newList.add(target.index, newList.removeAt(idx))
			readCurrentOnReorder(currentOnReorder)(newList)
			writeDraggingIndex(draggingIndex, target.index)
			// The item now occupies the target slot, so the offset restarts from zero there.
			writeDragOffset(dragOffset, 0f)
		}
	}
}
