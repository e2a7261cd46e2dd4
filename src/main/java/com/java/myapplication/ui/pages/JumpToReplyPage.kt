/*
 * Fetches a chosen reply page for an open thread and stores it as that thread's detail, with the
 * loading-more flag raised around the call.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun jumpToReplyPage(
    repository: HupuRepository,
    thread: HupuThread,
    cur: HupuThreadDetail,
    page: Int,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>
) {
    setThreadLoadingMore(threadLoadingMore, true)
    val resp = repository.threadRepliesJump(thread.tid, cur, page)
    // Drop the result if the sort changed or another thread was opened meanwhile
    if (resp != null && mySeq == getThreadSortSeq(threadSortSeq) && getOpenedThread(openedThread)?.tid == thread.tid) {
        // The fetched page replaces the stored detail outright, and the current replies are not
        // merged in as loadMoreReplies does.
        threadDetails[thread.tid] = resp
    }
    // Cleared whether or not the result was kept, including when resp is null.
    setThreadLoadingMore(threadLoadingMore, false)
}
