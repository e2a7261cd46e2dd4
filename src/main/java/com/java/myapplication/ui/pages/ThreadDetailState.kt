/*
 * Provides small accessors for the forum page's opened-thread state and three actions that start
 * loads for it. Each action reads threadSortSeq as a sequence number and passes it, with the same
 * state objects, to a loader launched in scope. The loaders write their results into threadDetails
 * keyed by tid. Only switchReplySort increments the sequence, and it does so before reading it, so
 * loads started earlier carry a smaller number than the current one.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 论坛页打开的帖子：其状态的读写，以及顶层帖子详情的刷新 / 跳页 / 换排序（结果经各 loader 写回）。

internal fun getThreadSortSeq(state: MutableIntState): Int = state.intValue

internal fun getOpenedThread(state: MutableState<HupuThread?>): HupuThread? = state.value

internal fun setThreadLoading(state: MutableState<Boolean>, loading: Boolean) { state.value = loading }

internal fun setThreadLoadingMore(state: MutableState<Boolean>, loading: Boolean) { state.value = loading }

/** 按当前方向重拉首屏（正序与已有详情合并）。 */
internal fun refreshThread(
    scope: CoroutineScope,
    threadSortSeq: MutableIntState,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    repo: HupuRepository,
    threadLoading: MutableState<Boolean>,
    openedThread: MutableState<HupuThread?>,
) {
    // Refresh reads the sequence without incrementing it, so it does not make pending loads older.
    val seq = getThreadSortSeq(threadSortSeq)
    scope.launch { ThreadDetailLoader(threadDetails, thread, repo, seq, threadLoading, threadSortSeq, openedThread).run() }
}

/** 跳到第 page 页；加载中或还没有详情时不动。 */
internal fun jumpToPage(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    scope: CoroutineScope,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    repo: HupuRepository,
    openedThread: MutableState<HupuThread?>,
    page: Int,
) {
    // Without an existing detail for this tid there is nothing to page through, so nothing
    // happens.
    val cur = threadDetails[thread.tid] ?: return
    // This guard keeps one page load at a time.
    if (threadLoadingMore.value) return
    val seq = getThreadSortSeq(threadSortSeq)
    scope.launch { jumpThreadReplies(repo, thread, cur, page, seq, threadDetails, threadLoadingMore, threadSortSeq, openedThread) }
}

/** 换回复方向：序号先加一，使此前未返回的结果作废；方向未变则不请求。 */
internal fun switchReplySort(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    scope: CoroutineScope,
    threadSortSeq: MutableIntState,
    repo: HupuRepository,
    openedThread: MutableState<HupuThread?>,
    desc: Boolean,
) {
    // The increment comes before both early returns, so even a switch that requests nothing
    // advances the sequence. For example, 3 becomes 4, and a load still tagged 3 is now older than
    // the current number.
    threadSortSeq.intValue++
    val seq = threadSortSeq.intValue
    val cur = threadDetails[thread.tid] ?: return
    // If the requested direction matches the loaded one, no request is made.
    if (cur.descReplies == desc) return
    scope.launch { RepliesDetailLoader(repo, thread, cur, desc, seq, threadDetails, threadSortSeq, openedThread).load() }
}
