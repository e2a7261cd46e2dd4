/*
 * Appends the next batch of replies to an open thread's detail, raising the loading-more flag
 * while the repository call runs.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun loadMoreReplies(
    repository: HupuRepository,
    thread: HupuThread,
    cur: HupuThreadDetail,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>
) {
    setThreadLoadingMore(threadLoadingMore, true)
    val resp = repository.threadRepliesNext(thread.tid, cur)
    // Drop the result if the sort changed or another thread was opened meanwhile
    if (resp != null && mySeq == getThreadSortSeq(threadSortSeq) && getOpenedThread(openedThread)?.tid == thread.tid) {
        // Other fields come from the response, but the old replies stay first; distinctBy keeps
        // the first entry per pid, so pids [1,2] plus [2,3] give [1,2,3].
        threadDetails[thread.tid] = resp.copy(
            replies = (cur.replies + resp.replies)
                .distinctBy { it.pid }
        )
    }
    setThreadLoadingMore(threadLoadingMore, false)
}
