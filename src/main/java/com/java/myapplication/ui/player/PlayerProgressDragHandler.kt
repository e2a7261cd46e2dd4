/*
 * Maps horizontal drags on the progress bar to a time: during a drag the target is kept in
 * dragTarget and onScrubChange reports scrubbing as active. Only onDragEnd passes the final value
 * to onSeek, and both end and cancel reset dragTarget to null.
 */
package com.java.myapplication.ui.player

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 进度条横向拖拽处理器：拖拽中数值跟手，松手才调用 onSeek。
 */
internal class PlayerProgressDragHandler(
    private val enabled: Boolean,
    private val onScrubChange: (Boolean) -> Unit,
    private val duration: Long,
    private val widthPx: MutableFloatState,
    private val dragTarget: MutableState<Long?>,
    private val onSeek: (Long) -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // When disabled the handler returns at once and installs no drag detection.
        if (!enabled) return
        // Position to time is x / width * duration, clamped to 0..duration; e.g. width 400px and
        // duration 60000ms give 15000 at x 100 and 0 at x -20.
        detectHorizontalDragGestures(
            onDragStart = { startOffset ->
                onScrubChange(true)
                dragTarget.value = (startOffset.x / widthPx.floatValue * duration).toLong().coerceIn(0L, duration)
            },
            onHorizontalDrag = { change, _ ->
                dragTarget.value = (change.position.x / widthPx.floatValue * duration).toLong().coerceIn(0L, duration)
                change.consume()
            },
            onDragEnd = {
                onScrubChange(false)
                dragTarget.value?.let { onSeek(it) }
                dragTarget.value = null
            },
            onDragCancel = {
                onScrubChange(false)
                dragTarget.value = null
            }
        )
    }
}
