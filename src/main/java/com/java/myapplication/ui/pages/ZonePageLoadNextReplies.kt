/*
 * Fetches the reply page after cur for the open thread and appends it to the replies already
 * shown, guarded against stale results.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun zonePageLoadNextReplies(
    repo: HupuRepository, ot: HupuThread, cur: HupuThreadDetail,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoadingMore.value = true
    val nextData = repo.threadRepliesNext(ot.tid, cur)
    // The page is applied only if mySeq still equals threadSortSeq and the same thread is open.
    if (nextData != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // The first reply for each pid is kept. For example, old pids 1,2 plus new 2,3 give 1,2,3.
        // All other fields come from nextData.
        val seen = HashSet<Any?>()
        threadDetails[ot.tid] = nextData.copy(
            replies = (cur.replies + nextData.replies).filter { seen.add(it.pid) },
        )
    }
    threadLoadingMore.value = false
}
