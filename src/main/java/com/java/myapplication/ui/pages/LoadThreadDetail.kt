/*
 * Reloads an opened thread's detail with a forced refresh in the sort direction stored for that
 * thread, and keeps the result only if it is still current.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun loadThreadDetail(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    repository: HupuRepository,
    mySeq: Int,
    threadLoading: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>
) {
    setThreadLoading(threadLoading, true)
    val curSort = threadDetails[thread.tid]
    // With no stored detail, curSort is null and desc is false, so ascending order is requested.
    val desc = curSort?.descReplies == true
    val resp = repository.threadDetailDirected(thread.tid, desc, forceRefresh = true)
    // Drop the result if the sort changed or another thread was opened meanwhile
    if (resp != null && mySeq == getThreadSortSeq(threadSortSeq) && getOpenedThread(openedThread)?.tid == thread.tid) {
        // A descending load replaces the entry, and an ascending one is merged into the previous
        // detail by the repository.
        threadDetails[thread.tid] = if (desc) resp else repository.mergeThreadDetail(curSort, resp)
    }
    setThreadLoading(threadLoading, false)
}
