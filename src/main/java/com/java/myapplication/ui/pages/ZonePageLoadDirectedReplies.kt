/*
 * Refetches an open thread's replies in the requested order and swaps the result into the shared
 * detail map.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 按新方向重新加载回复。 */
private suspend fun zonePageLoadDirectedReplies(
    repo: HupuRepository, ot: HupuThread, cur: HupuThreadDetail, descending: Boolean,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    val data = repo.repliesDirected(ot.tid, cur, descending)
    // It uses the same staleness guard as the other thread loaders. A newer sort request or a
    // different open thread discards this result, and no loading flag is touched here.
    if (data != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        threadDetails[ot.tid] = data
    }
}
