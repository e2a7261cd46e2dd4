/*
 * Supplies the per-index item lambda for a lazy history list. Each index looks up its entry, wraps
 * it with the shared thread state in a HistoryEntryOpener, and renders it through HistoryRow.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

class HistoryPageItemContent(
    private val items: List<HupuHistoryEntry>,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadClosing: MutableState<Boolean>,
    private val histThreadEntered: MutableState<Boolean>,
    private val openedThread: MutableState<HupuThread?>,
    private val threadLoading: MutableState<Boolean>,
) {

    /**
     * The index must lie within items, or items[index] throws.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val entry = items[index]
        val rowActions = remember(entry) {
            // The opener is remembered with entry as its key, so it is rebuilt only when the entry
            // at this slot changes, not on every recomposition. All rows share the same state
            // objects.
            HistoryEntryOpener(
                entry = entry,
                threadDetails = threadDetails,
                threadClosing = threadClosing,
                histThreadEntered = histThreadEntered,
                openedThread = openedThread,
                threadLoading = threadLoading,
            )
        }
        HistoryRow(entry, rowActions)
    }
}
