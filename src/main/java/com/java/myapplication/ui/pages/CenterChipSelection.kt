/*
 * Centers the selected chip by handing selIdx to animateChipCenterTo on the bar state, only when
 * selIdx is non-negative.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState

import com.java.myapplication.ui.components.animateChipCenterTo

/**
 * 把选中的 chip（selIdx 为负时不动）滑动到居中。
 */
internal suspend fun centerChipSelection(selIdx: Int, barState: LazyListState) {
    if (selIdx >= 0) barState.animateChipCenterTo(selIdx)
}
