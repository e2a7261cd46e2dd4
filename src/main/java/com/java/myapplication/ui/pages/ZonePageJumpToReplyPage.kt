/*
 * Loads one chosen reply page of the open thread through the repository and stores it only if the
 * request is still current.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun zonePageJumpToReplyPage(
    repo: HupuRepository, ot: HupuThread, cur: HupuThreadDetail,
    page: Int,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoadingMore.value = true
    val nextData = repo.threadRepliesJump(ot.tid, cur, page)
    // A slow response is dropped when threadSortSeq has moved past mySeq or another thread is now
    // open. This keeps it from overwriting newer content.
    if (nextData != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // The page replaces the cached detail outright instead of being merged into it.
        threadDetails[ot.tid] = nextData
    }
    threadLoadingMore.value = false
}
