/*
 * Moves a graphics layer sideways by the drag offset, but only while dragging.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * dragging is fixed when the block is built, while dragOffset is read again on each invoke.
 */
private class DragTranslationBlock(
    private val dragging: Boolean,
    private val dragOffset: MutableFloatState
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(layer: GraphicsLayerScope) {
        layer.translationX = if (dragging) dragOffset.floatValue else 0f
    }
}
