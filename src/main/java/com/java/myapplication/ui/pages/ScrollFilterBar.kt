package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import com.java.myapplication.ui.components.animateChipCenterTo

private suspend fun scrollFilterBar(sortSelIdx: Int, filterBarState: LazyListState) {
    when {
        // A negative index leaves the bar where it is.
        sortSelIdx < 0 -> Unit
        // Indexes 0 and 1 scroll to the start instead of centring their chip.
        sortSelIdx <= 1 -> filterBarState.animateScrollToItem(0)
        else -> filterBarState.animateChipCenterTo(sortSelIdx)
    }
}
