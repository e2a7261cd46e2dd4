/*
 * Loads one reply page of the opened thread into the shared detail map, raising the loading-more
 * flag around the request.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun jumpToThreadPage(
    repo: HupuRepository,
    opened: HupuThread,
    keepDetail: HupuThreadDetail,
    page: Int,
    seq: Int,
    threadDetailsMap: MutableMap<String, HupuThreadDetail>,
    setThreadLoadingMore: (Boolean) -> Unit,
    getThreadSortSeq: () -> Int,
    getOpenedThread: () -> HupuThread?,
) {
    setThreadLoadingMore(true)
    val jumped = repo.threadRepliesJump(opened.tid, keepDetail, page)
    // Drops the result if the sort sequence moved on or another thread was opened while the
    // request ran.
    if (jumped != null && seq == getThreadSortSeq() && getOpenedThread()?.tid == opened.tid) {
        threadDetailsMap[opened.tid] = jumped
    }
    setThreadLoadingMore(false)
}
