/*
 * Graphics-layer block that shifts content horizontally by the shared drag offset while dragging,
 * and resets translation to zero otherwise.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope

class DragTranslationLayer(
	private val dragging: Boolean,
	private val dragOffset: MutableState<Float>,
) : (GraphicsLayerScope) -> Unit {
	override fun invoke(graphicsLayer: GraphicsLayerScope) {
		graphicsLayer.translationX = if (dragging) readDragOffset(dragOffset) else 0f
	}
}
