/*
 * Waits on the pressed pointer's events until it is released or drifts beyond the slop, reporting
 * the outcome through the Ref arguments for the caller to read.
 */
package com.java.myapplication.ui.player

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref
import kotlin.math.abs

/**
 * 长按检测：追踪按下的手指，直到其松开、移动超过滑动阈值或从事件中消失，
 * 记录对应结果后返回 true。等待期间只读取指针事件，不消费。
 */
internal suspend fun AwaitPointerEventScope.longPressFired(
    upTime: Ref.LongRef,
    pointerUp: Ref.BooleanRef,
    startX: Float,
    slop: Float,
    startY: Float,
    moved: Ref.BooleanRef,
    down: PointerInputChange,
): Boolean {
    while (true) {
        val ev = awaitPointerEvent()
        // A pointer missing from the event ends the wait with neither flag set.
        val change = ev.changes.find { it.id == down.id } ?: break
        if (!change.pressed) {
            upTime.element = change.uptimeMillis
            pointerUp.element = true
            return true
        }
        // Either axis exceeding slop counts as movement, e.g. slop 8 and a 10px vertical shift.
        if (abs(change.position.x - startX) > slop || abs(change.position.y - startY) > slop) {
            moved.element = true
            return true
        }
    }
    return true
}
