/*
 * Hides a bottom bar while the user scrolls through content and shows it again on a scroll back.
 * autoHideScroll attaches the state's NestedScrollConnection to a scrolling subtree, and each
 * pre-scroll delta adds to a signed travel total. hidden flips once that total passes the
 * threshold chosen by rememberAutoHideBarState. Nothing is consumed, so the scrolling child still
 * receives the full delta.
 */
package com.java.myapplication.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/** 底栏自动隐藏状态：向下浏览（内容上滚）累计超过阈值时隐藏，向回滚同样距离时显示。 */
class AutoHideBarState(private val thresholdPx: Float) {
    var hidden by mutableStateOf(false)
        private set
    /**
     * Signed distance in pixels since the last direction change or show call.
     */
    private var travel = 0f

    /**
     * Forces the bar visible and clears travel, so hiding again needs a full threshold of fresh
     * scrolling.
     */
    fun show() {
        hidden = false
        travel = 0f
    }

    internal val connection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val dy = available.y
            // 方向反转时重新累计
            if (dy != 0f && (dy < 0f) != (travel < 0f)) travel = 0f
            travel += dy
            // With a 48px threshold, deltas -20, -20 and -10 reach -50 and hide the bar. A
            // following +30 resets travel to 0 and adds 30, so the bar stays hidden; a further +20
            // reaches 50 and shows it.
            if (travel <= -thresholdPx) hidden = true
            if (travel >= thresholdPx) hidden = false
            // Returning zero leaves the whole delta to the child, so observing never changes how
            // the list scrolls.
            return Offset.Zero
        }
    }
}

@Composable
fun rememberAutoHideBarState(): AutoHideBarState {
    val threshold = with(LocalDensity.current) { 24.dp.toPx() }
    // Keyed on the pixel threshold, so a density change builds a new state and the bar starts out
    // visible.
    return remember(threshold) { AutoHideBarState(threshold) }
}

/** 观察子树里的滚动（不消费），据此隐藏 / 显示底栏。 */
fun Modifier.autoHideScroll(state: AutoHideBarState): Modifier = nestedScroll(state.connection)
