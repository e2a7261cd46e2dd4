/*
 * Sets the font scale from where the track is tapped, then saves it at once.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.java.myapplication.data.HupuPrefs

internal class FontStepTapHandler(
    private val span: Float,
    private val trackW: Float,
    private val scale: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The position is absolute, not relative: with span 0.8 and trackW 400, a tap at x=200
        // gives 0.8 + 0.4 = 1.2, clamped to 0.8–1.6.
        detectTapGestures(onTap = { o ->
            scale.floatValue = (0.8f + span * (o.x / trackW)).coerceIn(0.8f, 1.6f)
            HupuPrefs.saveFontScale(scale.floatValue)
        })
    }
}
