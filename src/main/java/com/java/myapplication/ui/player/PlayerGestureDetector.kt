/*
 * Reads one pointer gesture, from first down to release, and turns it into tap, double-tap,
 * long-press, horizontal seek or vertical adjust callbacks. A timed first phase detects the long
 * press. A second phase fixes the mode on the first move past touch slop and streams previews or
 * drag fractions. The mode at release picks the final callback. lastTapUptime and lastTapRight are
 * single-slot arrays that carry the previous tap across calls.
 */
package com.java.myapplication.ui.player

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs

/**
 * 播放器手势：单击/双击、长按、横滑调进度、竖滑调音量亮度。分区与幅度都按手势区的 [size] 算。
 */
internal suspend fun AwaitPointerEventScope.detectPlayerGestures(
    longPressState: State<(Boolean) -> Unit>,
    positionState: State<() -> Long>,
    verticalStartState: State<() -> Unit>,
    durationState: State<() -> Long>,
    previewState: State<(Long?) -> Unit>,
    verticalState: State<(Float, Boolean) -> Unit>,
    commitState: State<(Long) -> Unit>,
    lastTapUptime: LongArray,
    lastTapRight: BooleanArray,
    doubleTapState: State<(Boolean, Boolean) -> Unit>,
    controlsState: State<() -> Boolean>,
    tapState: State<() -> Unit>,
) {
    val down = awaitFirstDown(requireUnconsumed = true)
    val downPos = down.position
    val downTime = down.uptimeMillis
    // The side is fixed once at down, so later movement across the middle does not change it; it
    // selects both the double-tap side and the vertical target.
    val onRightHalf = downPos.x > size.width / 2f
    val touchSlop = viewConfiguration.touchSlop
    // 松手时刻，按住不放时停在按下时刻
    var lastUptime = downTime
    var moved = false
    var released = false
    // 0 待定 / 1 横滑调进度 / 2 竖滑调音量亮度 / 3 长按做倍速
    var mode = 0
    var longPressActive = false
    var dragX0 = 0f
    var dragY0 = 0f
    var seekBase = 0L
    var seekTarget = -1L
    // 超时前没松手也没滑出 touchSlop 就算长按
    val longPressed = withTimeoutOrNull(
        timeMillis = viewConfiguration.longPressTimeoutMillis,
    ) {
        while (true) {
            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id }
            // A missing change also counts as a release, but then lastUptime keeps the down time.
            if (change == null || !change.pressed) {
                if (change != null) lastUptime = change.uptimeMillis
                released = true
                break
            }
            val offset = change.position - downPos
            if (abs(offset.x) > touchSlop || abs(offset.y) > touchSlop) {
                moved = true
                break
            }
        }
    } == null
    // withTimeoutOrNull returns null only when the timeout fires; a release or slop break returns
    // Unit, so longPressed is false.
    if (longPressed) {
        longPressState.value(true)
        longPressActive = true
        mode = 3
    }
    // Runs after a long press or after an early slop crossing; in the latter case mode is still 0
    // and is set on the next move event.
    if (!released) {
        while (true) {
            val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                lastUptime = change.uptimeMillis
                break
            }
            val offset = change.position - downPos
            val dx = offset.x
            val dy = offset.y
            // 首次滑出 touchSlop 时按主方向定模式
            if (mode == 0 && (abs(dx) > touchSlop || abs(dy) > touchSlop)) {
                moved = true
                if (abs(dx) > abs(dy)) {
                    dragX0 = change.position.x
                    seekBase = positionState.value()
                    mode = 1
                } else {
                    dragY0 = change.position.y
                    verticalStartState.value()
                    mode = 2
                }
            }
            when (mode) {
                1 -> {
                    val duration = durationState.value()
                    if (duration > 0) {
                        // 滑满整个宽度对应半个时长
                        val delta = ((change.position.x - dragX0) / size.width.toFloat() *
                            duration * 0.5f).toLong()
                        seekTarget = (seekBase + delta).coerceIn(0L, duration)
                        previewState.value(seekTarget)
                    }
                    change.consume()
                }
                2 -> {
                    // Passes the fraction of the height dragged, positive when moving up, with
                    // true for the left half.
                    verticalState.value(-(change.position.y - dragY0) / size.height.toFloat(), !onRightHalf)
                    change.consume()
                }
                3 -> change.consume()
            }
        }
    }
    when (mode) {
        0 -> if (!moved) {
            val pressTime = lastUptime - downTime
            // A press held longer than 300 ms but short of a long press fires no tap callback.
            if (pressTime in 0L..300L) {
                val gap = lastUptime - lastTapUptime[0]
                if (lastTapUptime[0] != 0L && gap < 300L && onRightHalf == lastTapRight[0]) {
                    // Clearing the slot makes a third quick tap start a new pair instead of
                    // another double tap.
                    lastTapUptime[0] = 0L
                    doubleTapState.value(onRightHalf, controlsState.value())
                } else {
                    lastTapUptime[0] = lastUptime
                    lastTapRight[0] = onRightHalf
                    tapState.value()
                }
            }
        }
        1 -> {
            // Only a target set during the drag is committed, the start (0) included. The preview
            // is always cleared.
            if (seekTarget >= 0) commitState.value(seekTarget)
            previewState.value(null)
        }
        3 -> if (longPressActive) longPressState.value(false)
    }
}
