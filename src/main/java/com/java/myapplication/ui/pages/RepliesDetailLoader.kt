package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/**
 * 按指定排序重新加载帖子回复详情。
 *
 * Reload the replies of a thread in the requested order and update the detail cache.
 *
 * 调用 [HupuRepository.repliesDirected] 获取回复，
 * 若请求未过期且帖子仍处于打开状态，则将结果写回 [threadDetails]。
 *
 * @property ot                 当前打开的帖子 / The thread whose replies are being loaded
 * @property cur                当前帖子详情 / The current thread detail
 * @property desc               是否降序 / True for descending order
 * @property mySeq              提交时的排序序列号（陈旧检测）/ Sequence number at submission time (stale detection)
 * @property threadSortSeq      全局排序序列号 / Global sort-change sequence
 * @property openedThread       当前已打开的帖子 / Currently opened thread (staleness check)
 */
internal class RepliesDetailLoader(
    private val repo: HupuRepository,
    private val ot: HupuThread,
    private val cur: HupuThreadDetail,
    private val desc: Boolean,
    private val mySeq: Int,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadSortSeq: MutableIntState,
    private val openedThread: MutableState<HupuThread?>,
) {
    /** 执行回复加载并更新缓存 / Fetch replies and update cache. */
    suspend fun load() {
        // A null result leaves the cached detail unchanged.
        val newer = repo.repliesDirected(ot.tid, cur, desc)
        // The result is written only if no later sort request has bumped threadSortSeq and the
        // same thread is still open. Otherwise a slow response could overwrite a newer ordering or
        // another thread's detail.
        if (newer != null && mySeq == threadSortSeq.intValue && openedThread.value?.tid == ot.tid) {
            threadDetails[ot.tid] = newer
        }
    }
}
