/*
 * Loads a jumped page of a thread's replies through the repository. It stores the result in
 * threadDetails only if the result is still current, and sets threadLoadingMore for the duration
 * of the request.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

internal suspend fun jumpHistoryThreadReplies(
    repo: HupuRepository,
    ot: HupuThread,
    cur: HupuThreadDetail,
    page: Int,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoadingMore.value = true
    // A null result is dropped and leaves the stored detail as it was.
    val detail = repo.threadRepliesJump(ot.tid, cur, page)
    // Drop stale results: the sort changed or another thread was opened meanwhile.
    if (detail != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // Replaces any earlier detail stored under this tid.
        threadDetails[ot.tid] = detail
    }
    threadLoadingMore.value = false
}
