/*
 * Copies the index from selectedTabIndex into currentIndexState whenever a snapshot state read
 * inside that lambda changes.
 */
package com.java.myapplication.ui.glass

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun syncCurrentIndex(
    selectedTabIndex: () -> Int,
    currentIndexState: MutableIntState,
) {
    // The first value is emitted too, so the state is set on start, and repeated equal values are
    // skipped.
    snapshotFlow { selectedTabIndex() }
        .collectLatest { setCurrentIndex(currentIndexState, it) }
}
