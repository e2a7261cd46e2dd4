/*
 * Holds one counter in Compose state, so any composable reading count recomposes whenever enter()
 * or exit() changes it.
 */
package com.java.myapplication.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

/** 打开中的二级页面计数：大于 0 时底栏收起。每个页面进入时 enter()，离开时 exit() 一次。 */
object SecondaryPage {
    var count by mutableIntStateOf(0)
        private set

    fun enter() {
        count++
    }

    fun exit() {
        count--
    }
}
