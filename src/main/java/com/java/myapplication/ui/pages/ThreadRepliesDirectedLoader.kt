/*
 * Refetches a thread's replies in the direction desc, passing the current detail, and replaces the
 * thread's entry in threadDetails with the result when it is still current.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 按指定方向重拉楼层；排序序号与打开的帖子仍一致时才写回。 */
class ThreadRepliesDirectedLoader(
    private val repo: HupuRepository,
    private val ot: HupuThread,
    private val cur: HupuThreadDetail,
    private val desc: Boolean,
    private val mySeq: Int,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadSortSeqState: MutableIntState,
    private val openedThreadState: MutableState<HupuThread?>,
) {
    suspend fun run() {
        // A null fetch leaves the stored detail untouched.
        val d = repo.repliesDirected(ot.tid, cur, desc) ?: return
        // If the sequence moved on while waiting, e.g. captured 3 but now 4, the result is stale
        // and dropped.
        if (mySeq != threadSortSeqState.intValue) return
        if (openedThreadState.value?.tid != ot.tid) return
        threadDetails[ot.tid] = d
    }
}
