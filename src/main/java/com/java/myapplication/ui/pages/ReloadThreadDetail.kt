/*
 * Refetches an opened thread's detail in its current reply order and stores it in the shared map
 * under the thread id. The loading flag is set for the fetch and cleared afterwards, and the
 * result is dropped if the sort sequence or the opened thread changed meanwhile.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** Reload thread detail, with directed sorting. */
internal suspend fun reloadThreadDetail(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    ot: HupuThread,
    repo: HupuRepository,
    mySeq: Int,
    threadLoading: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoading.value = true
    val prevDetail = threadDetails[ot.tid]
    // A thread with no cached detail is fetched in ascending order.
    val descReplies = prevDetail?.descReplies ?: false
    val fresh = repo.threadDetailDirected(ot.tid, descReplies, true)
    // Only apply the result if the sort order and the opened thread are still the same
    if (fresh != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // Ascending results are merged with the cached detail through the repository, while
        // descending results replace it.
        threadDetails[ot.tid] =
            if (!descReplies) repo.mergeThreadDetail(prevDetail, fresh) else fresh
    }
    threadLoading.value = false
}
