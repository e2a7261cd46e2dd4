/*
 * Refreshes an open thread's detail while keeping its current reply order, and toggles
 * threadLoading around the fetch.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

// ── Thread helpers ─────────────────────────────────────────────────────────

private suspend fun zonePageLoadThreadDetail(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    ot: HupuThread, repo: HupuRepository,
    mySeq: Int,
    threadLoading: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoading.value = true
    val cur = threadDetails[ot.tid]
    // A thread with no cached detail is treated as ascending.
    val descending = cur?.descReplies == true
    val latest = repo.threadDetailDirected(ot.tid, descending, true)
    // A newer sort request or a different open thread makes this result stale, so it is discarded.
    if (latest != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // In ascending order the fresh data is merged with the cached detail, even when that
        // detail is null. In descending order it replaces the cache.
        threadDetails[ot.tid] = if (!descending) repo.mergeThreadDetail(cur, latest) else latest
    }
    threadLoading.value = false
}
