/*
 * Appends the next page of replies to an open thread's cached detail, with the loading-more flag
 * set during the fetch.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 加载更多楼层，按 pid 去重合并。 */
internal suspend fun loadNextThreadReplies(
    repo: HupuRepository,
    ot: HupuThread,
    cur: HupuThreadDetail,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoadingMore.value = true
    val more = repo.threadRepliesNext(ot.tid, cur)
    if (more != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        val seen = HashSet<String?>()
        // Keeps the first reply per pid, so cur wins over duplicates: pids [a,b] plus [b,c] give
        // [a,b,c], and only one null-pid reply survives.
        val merged = (cur.replies + more.replies).filter { seen.add(it.pid) }
        // The other detail fields come from the newer page.
        threadDetails[ot.tid] = more.copy(replies = merged)
    }
    threadLoadingMore.value = false
}
