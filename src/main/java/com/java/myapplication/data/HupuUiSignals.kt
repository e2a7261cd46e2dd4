/*
 * Keeps app-wide counters that only ever grow; a screen reads one in composition or keys an effect
 * on it, so each increment acts as a one-off event such as a repeated tab tap.
 */
package com.java.myapplication.data

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** 全局 UI 信号：底栏 tab 再次点击、进入评分 tab 各自累加一个可观察计数。 */
object HupuUiSignals {
    /**
     * Writable only through tapHome, so outside code can observe changes but cannot reset the
     * count.
     */
    var homeTabTap by mutableIntStateOf(0)
        private set
    var scoreTabTap by mutableIntStateOf(0)
        private set
    var scoreEnter by mutableIntStateOf(0)
        private set

    fun tapHome() { homeTabTap++ }

    fun tapScore() { scoreTabTap++ }

    fun enterScore() { scoreEnter++ }
}
