/*
 * Stores the given index in the shared current-index state, which observeTabSelection watches.
 */
package com.java.myapplication.ui.glass

import androidx.compose.runtime.MutableIntState

internal suspend fun setCurrentIndex(
    currentIndexState: MutableIntState,
    index: Int,
) {
    currentIndexState.intValue = index
}
