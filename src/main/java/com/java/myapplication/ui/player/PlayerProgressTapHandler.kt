/*
 * Seeks to the tapped point of the progress bar, converting the tap's x position into a
 * proportional time.
 */
package com.java.myapplication.ui.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 进度条轻触处理器：点击 → 按点击横坐标求比例定位到对应时间。
 */
internal class PlayerProgressTapHandler(
    private val enabled: Boolean,
    private val onSeek: (Long) -> Unit,
    private val duration: Long,
    private val widthPx: MutableFloatState
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        if (!enabled) return
        // E.g. width 500px and duration 120000ms with a tap at x 125 seek to 30000; results are
        // clamped to 0..duration.
        detectTapGestures { tap ->
            onSeek((tap.x / widthPx.floatValue * duration).toLong().coerceIn(0L, duration))
        }
    }
}
