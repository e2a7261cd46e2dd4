/*
 * Thin read and write helpers over the Compose state holders that drag-to-reorder shares: the drag
 * offset, the dragged row index, and the latest list and reorder callback.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

// 拖动排序的状态读写（ReorderDragHandler、DragTranslationLayer 用）
internal fun readDragOffset(dragOffset: MutableState<Float>): Float = dragOffset.value
internal fun writeDragOffset(dragOffset: MutableState<Float>, value: Float) { dragOffset.value = value }
internal fun readDraggingIndex(draggingIndex: MutableState<Int?>): Int? = draggingIndex.value
internal fun writeDraggingIndex(draggingIndex: MutableState<Int?>, value: Int?) { draggingIndex.value = value }
/**
 * Reading through State returns the list and callback current at call time, not the ones captured
 * when a handler was built.
 */
internal fun <T> readCurrentList(currentList: State<List<T>>): List<T> = currentList.value
internal fun <T> readCurrentOnReorder(currentOnReorder: State<(List<T>) -> Unit>): (List<T>) -> Unit = currentOnReorder.value
