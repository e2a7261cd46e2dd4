/*
 * Reloads an opened thread's replies in the given direction and stores them only while the request
 * is still current.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

internal suspend fun directedThreadReplies(
    repo: HupuRepository,
    ot: HupuThread,
    cur: HupuThreadDetail,
    desc: Boolean,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    val rd = repo.repliesDirected(ot.tid, cur, desc)
    // Drops the result if a newer request bumped threadSortSeq or another thread is now open; a
    // null result keeps the old detail.
    if (rd != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        threadDetails[ot.tid] = rd
    }
}
