/*
 * Loads a chosen page of replies for the open thread, with the loading-more flag set during the
 * call, and replaces the cached detail if the response is still current.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 跳转到指定页的楼层。 */
internal suspend fun jumpThreadReplies(
    repo: HupuRepository,
    ot: HupuThread,
    cur: HupuThreadDetail,
    page: Int,
    mySeq: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    threadLoadingMore.value = true
    val loaded = repo.threadRepliesJump(ot.tid, cur, page)
    // Same staleness guard as the other reply loaders: mySeq must match threadSortSeq and the
    // thread must still be open.
    if (loaded != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
        threadDetails[ot.tid] = loaded
    }
    threadLoadingMore.value = false
}
