/*
 * Requests the next replies for the current detail and appends them to the stored entry, guarded
 * by the sort sequence and the opened thread's tid; threadLoadingMore is set meanwhile.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 续页追加楼层（按 pid 去重）。 */
class ThreadRepliesNextLoader(
    private val repo: HupuRepository,
    private val ot: HupuThread,
    private val cur: HupuThreadDetail,
    private val mySeq: Int,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadLoadingMore: MutableState<Boolean>,
    private val threadSortSeqState: MutableIntState,
    private val openedThreadState: MutableState<HupuThread?>,
) {
    suspend fun run() {
        threadLoadingMore.value = true
        val next = repo.threadRepliesNext(ot.tid, cur)
        if (next != null && mySeq == threadSortSeqState.intValue) {
            if (openedThreadState.value?.tid == ot.tid) {
                // distinctBy keeps the first occurrence, so cur's copy of a pid wins: cur pids
                // 1,2,3 plus next 3,4 gives 1,2,3,4.
                val merged = (cur.replies + next.replies).distinctBy { it.pid }
                // Every field except replies is taken from next.
                threadDetails[ot.tid] = next.copy(replies = merged)
            }
        }
        // Cleared even when the page was null or discarded.
        threadLoadingMore.value = false
    }
}
