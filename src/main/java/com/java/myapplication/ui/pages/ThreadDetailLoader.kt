/*
 * Fetches a thread's first screen of detail and stores it in threadDetails under its tid. The
 * result is written only if the sort sequence captured at launch still equals the current one and
 * that thread is still open, so a late response cannot overwrite a newer view.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/** 拉首屏 + 不串台守卫 + 正序时与缓存合并。 */
class ThreadDetailLoader(
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val ot: HupuThread,
    private val repo: HupuRepository,
    private val mySeq: Int,
    private val threadLoading: MutableState<Boolean>,
    private val threadSortSeqState: MutableIntState,
    private val openedThreadState: MutableState<HupuThread?>,
) {
    suspend fun run() {
        threadLoading.value = true
        val cached = threadDetails[ot.tid]
        // Reuse the cached direction; with no cache entry it defaults to ascending.
        val wantDesc = cached?.descReplies ?: false
        val fresh = repo.threadDetailDirected(ot.tid, wantDesc, true)
        if (fresh != null && mySeq == threadSortSeqState.intValue) {
            if (openedThreadState.value?.tid == ot.tid) {
                // 正序时与缓存合并，倒序直接采用 fresh。
                threadDetails[ot.tid] = if (!wantDesc)
                    repo.mergeThreadDetail(cached, fresh) else fresh
            }
        }
        // Cleared whether or not the result was stored.
        threadLoading.value = false
    }
}
