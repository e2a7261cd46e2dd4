package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import com.java.myapplication.ui.components.animateChipCenterTo

private suspend fun scrollFilterBar(sortSelIdx: Int, filterBarState: LazyListState) {
    when {
        // A negative index leaves the bar where it is.
        sortSelIdx < 1 -> Unit
        // Index 1 scrolls to the start instead of centring its chip.
        sortSelIdx <= 1 -> filterBarState.animateScrollToItem(0)
        else -> filterBarState.animateChipCenterTo(sortSelIdx)
    }
}
