/*
 * Watches the shared current index and, for each change after the starting value, animates the
 * damped drag to it and notifies the caller. collectLatest cancels an unfinished
 * animate-and-notify step when a newer index arrives, so an index passed over quickly may never
 * reach onTabSelected.
 */
package com.java.myapplication.ui.glass

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop

internal suspend fun observeTabSelection(
    currentIndexState: MutableIntState,
    dampedDragAnimation: DampedDragAnimation,
    onTabSelected: (Int) -> Unit,
) {
    // Skip the initial value so only actual index changes are reported
    snapshotFlow { currentIndexState.intValue }
        .drop(1)
        .collectLatest { index ->
            notifyTabSelected(dampedDragAnimation, onTabSelected, index)
        }
}
