/*
 * Updates three shared states, for scale and horizontal and vertical offset, from pointer input
 * one gesture at a time, and whoever owns those states reads them to draw the image.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged

/**
 * Pinch-zoom and pan handling for the image viewer. Once a gesture has used
 * several pointers or changed the zoom, it keeps transforming until all
 * pointers are up; otherwise a drag only pans while the image is zoomed in.
 */
internal class PinchZoomHandler(
    private val scaleDelegate: MutableState<Float>,
    private val offsetXDelegate: MutableState<Float>,
    private val offsetYDelegate: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Passing requireUnconsumed = false lets a gesture start even if another handler
            // already consumed the down event.
            awaitFirstDown(requireUnconsumed = false)
            // Reset for each gesture, so a later one-finger drag starts without the multi-touch
            // latch.
            var isMultiTouch = false
            do {
                val event = awaitPointerEvent()
                val zoomChange = event.calculateZoom()
                val panChange = event.calculatePan()

                val pressedCount = event.changes.count { it.pressed }
                if (pressedCount > 1 || zoomChange != 1f) {
                    isMultiTouch = true
                }

                // The 1.01 tolerance means a scale of 1.005 counts as unzoomed, so a one-finger
                // drag then goes unconsumed to other handlers.
                if (isMultiTouch || scaleDelegate.value > 1.01f) {
                    // Worked example: a scale of 4.5 with a zoomChange of 1.2 gives 5.4, which is
                    // clamped to 5.
                    scaleDelegate.value = (scaleDelegate.value * zoomChange).coerceIn(1f, 5f)
                    offsetXDelegate.value = offsetXDelegate.value + panChange.x
                    offsetYDelegate.value = offsetYDelegate.value + panChange.y
                    // Only moved pointers are consumed, so other handlers that skip consumed
                    // changes ignore this drag.
                    event.changes.forEach { change ->
                        if (change.positionChanged()) {
                            change.consume()
                        }
                    }
                }
            } while (event.changes.any { it.pressed })
        }
    }
}
