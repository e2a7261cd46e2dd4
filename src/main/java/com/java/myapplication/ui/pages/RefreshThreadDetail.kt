/*
 * Refetches an open thread's detail in its current reply order, with the loading flag set during
 * the call, and ignores stale responses.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 刷新详情（就地替换）。 */
internal suspend fun refreshThreadDetail(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    ot: HupuThread,
    repo: HupuRepository,
    mySeq: Int,
    threadLoading: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoading.value = true
    val cur = threadDetails[ot.tid]
    // False when nothing is cached yet, so an uncached thread is fetched with desc false.
    val desc = cur?.descReplies == true
    val fresh = repo.threadDetailDirected(ot.tid, desc, true)
    if (fresh != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        // Descending results replace the cache outright; otherwise fresh is merged with cur, which
        // may be null.
        threadDetails[ot.tid] = if (desc) fresh else repo.mergeThreadDetail(cur, fresh)
    }
    threadLoading.value = false
}
