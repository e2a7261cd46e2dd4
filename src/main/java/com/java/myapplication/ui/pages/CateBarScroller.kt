/*
 * Animates the category bar toward the chip at one index when scroll is called from a coroutine.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import com.java.myapplication.ui.components.animateChipCenterTo

internal class CateBarScroller(
    private val cateIdx: Int,
    private val cateBarState: LazyListState,
) {
    suspend fun scroll() {
        // A negative index means no category, so the bar is left where it is.
        if (cateIdx >= 0) cateBarState.animateChipCenterTo(cateIdx)
    }
}
