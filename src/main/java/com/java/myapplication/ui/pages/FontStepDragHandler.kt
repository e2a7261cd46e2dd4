/*
 * Maps a horizontal drag on the font-size track to a scale clamped to 0.8–1.6, updating the shared
 * state on each move and saving it when the drag ends or is cancelled.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.java.myapplication.data.HupuPrefs

internal class FontStepDragHandler(
    private val scale: MutableFloatState,
    private val span: Float,
    private val trackW: Float,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        var dragPos = 0f
        var baseScale = 0f
        detectHorizontalDragGestures(
            onDragStart = { baseScale = scale.floatValue; dragPos = 0f },
            onDragEnd = { HupuPrefs.saveFontScale(scale.floatValue) },
            onDragCancel = { HupuPrefs.saveFontScale(scale.floatValue) },
        ) { change, dragAmount ->
            change.consume()
            // Total horizontal drag since the gesture started, mapped onto the scale range
            dragPos += dragAmount
            // The offset is relative to the scale at drag start, so base 1.0, span 0.8, trackW 400
            // and a 100 px drag right give 1.2.
            scale.floatValue = (baseScale + span * dragPos / trackW).coerceIn(0.8f, 1.6f)
        }
    }
}
