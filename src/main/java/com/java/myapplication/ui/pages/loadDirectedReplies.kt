/*
 * Refetches the opened thread's replies with the desc flag and stores them in the shared detail
 * map.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

private suspend fun loadDirectedReplies(
    repo: HupuRepository,
    opened: HupuThread,
    keepDetail: HupuThreadDetail,
    desc: Boolean,
    seq: Int,
    threadDetailsMap: MutableMap<String, HupuThreadDetail>,
    getThreadSortSeq: () -> Int,
    getOpenedThread: () -> HupuThread?,
) {
    // Null keeps the current detail; results from an older sort sequence or another thread are
    // dropped.
    repo.repliesDirected(opened.tid, keepDetail, desc)?.let { detail ->
        if (seq == getThreadSortSeq() && getOpenedThread()?.tid == opened.tid) {
            threadDetailsMap[opened.tid] = detail
        }
    }
}
