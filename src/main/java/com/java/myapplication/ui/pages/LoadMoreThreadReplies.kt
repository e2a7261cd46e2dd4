package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** Load the next page of replies for an opened thread and merge by pid. */
internal suspend fun loadMoreThreadReplies(
    repo: HupuRepository,
    ot: HupuThread,
    c: HupuThreadDetail,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoadingMore.value = true
    val more = repo.threadRepliesNext(ot.tid, c)
    // Only apply the result if the sort order and the opened thread are still the same
    if (more != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // The loaded replies come first, and distinctBy keeps the first occurrence of each pid.
        // For example, [1,2,3] plus [3,4] gives [1,2,3,4].
        val merged = (c.replies + more.replies).distinctBy { it.pid }
        // Everything except the replies comes from the newer page.
        threadDetails[ot.tid] = more.copy(replies = merged)
    }
    threadLoadingMore.value = false
}
