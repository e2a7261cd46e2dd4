/*
 * Shows one forum thread inside the private-message drawer by hosting ThreadDetailOverlay and
 * supplying all of its state from here. A launched effect loads the first screen. Refresh,
 * load-more, page-jump and sort handlers each launch a coroutine on the composition scope. Nested
 * "floor" replies live in three maps keyed by reply pid, which openFloor and loadFloorMore fill.
 * Closing takes two steps: the overlay's close only sets closing, and the caller's onClose runs
 * when the overlay reports it was dismissed.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThreadDetail
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 私信抽屉内的帖子查看器：复用论坛页的 [ThreadDetailOverlay]。
 *
 * 排序、翻页与加载更多都记录发起时的 sortSeq，结果返回时若序号已变则丢弃，避免旧请求覆盖新结果。
 */
@Composable
fun PmThreadViewer(tid: String, zIndex: Float = 9f, onClose: () -> Unit) {
    val repository = remember { HupuRepository() }
    val scope = rememberCoroutineScope()
    // Keying on tid resets this state and the maps below when another thread is shown, while the
    // repository instance is kept.
    var detail by remember(tid) { mutableStateOf<HupuThreadDetail?>(null) }
    var loading by remember(tid) { mutableStateOf(true) }
    var loadingMore by remember(tid) { mutableStateOf(false) }
    var sortSeq by remember(tid) { mutableIntStateOf(0) }
    var closing by remember(tid) { mutableStateOf(false) }

    // 楼中楼状态
    val floorStates = remember(tid) { mutableStateMapOf<String, HupuFloorReplies>() }
    val floorLoading = remember(tid) { mutableStateMapOf<String, Boolean>() }
    val floorLoadingMore = remember(tid) { mutableStateMapOf<String, Boolean>() }

    // 返回键（当前未启用）：未在关闭时关闭查看器。
    BackHandler(enabled = false) {
        if (!closing) onClose()
    }

    // 首屏：有缓存则立即展示并在后台刷新合并；无缓存时稍等后直接拉取
    LaunchedEffect(tid) {
        loading = true
        val cached = repository.threadDetailCached(tid)
        if (cached == null) {
            // With no cache there is nothing to show yet, so it waits briefly, then does a normal
            // fetch; a null result leaves detail null but still clears loading.
            delay(120)
            repository.threadDetail(tid)?.let { detail = it }
            loading = false
        } else {
            detail = cached
            loading = false
            // The cached copy is already on screen, so the forced fetch is merged into it rather
            // than replacing it.
            repository.threadDetail(tid, forceRefresh = true)?.let { fresh ->
                detail = repository.mergeThreadDetail(detail, fresh)
            }
        }
    }

    val onRefresh = {
        val mySeq = sortSeq
        scope.launch {
            loading = true
            val current = detail
            // Refresh keeps the current reply order: descending results replace detail outright,
            // ascending ones are merged into what is shown.
            val descending = current?.descReplies == true
            repository.threadDetailDirected(tid, descending = descending, forceRefresh = true)?.let { fresh ->
                if (mySeq == sortSeq) {
                    detail = if (descending) fresh else repository.mergeThreadDetail(current, fresh)
                }
            }
            loading = false
        }
        Unit
    }
    val onLoadMore = {
        val current = detail
        if (current != null && !loadingMore && repository.hasMoreReplies(current)) {
            val mySeq = sortSeq
            scope.launch {
                loadingMore = true
                repository.threadRepliesNext(tid, current)?.let { fresh ->
                    if (mySeq == sortSeq) {
                        // Appends the new page and drops repeated pids: current pids [1,2,3] plus
                        // fresh [3,4] give [1,2,3,4], with every other field taken from fresh.
                        detail = fresh.copy(replies = (current.replies + fresh.replies).distinctBy { it.pid })
                    }
                }
                loadingMore = false
            }
        }
        Unit
    }
    // Shares the loadingMore flag with load-more, so a jump and a load-more never run together;
    // the jumped page replaces detail instead of appending.
    val onPageJump = { page: Int ->
        val current = detail
        if (current != null && !loadingMore) {
            val mySeq = sortSeq
            scope.launch {
                loadingMore = true
                repository.threadRepliesJump(tid, current, page)?.let { fresh ->
                    if (mySeq == sortSeq) detail = fresh
                }
                loadingMore = false
            }
        }
        Unit
    }
    // The sequence is bumped even when no request is sent, so any refresh, load-more or jump still
    // in flight drops its result; no fetch happens if detail is null or the order is unchanged.
    val onSortOrder = { descending: Boolean ->
        sortSeq += 1
        val mySeq = sortSeq
        val current = detail
        if (current != null && current.descReplies != descending) {
            scope.launch {
                repository.repliesDirected(tid, current, descending)?.let { fresh ->
                    if (mySeq == sortSeq) detail = fresh
                }
            }
        }
        Unit
    }
    val onOpenFloor = { reply: HupuReply ->
        openFloor(floorStates, floorLoading, scope, repository, tid, reply)
        Unit
    }
    val onLoadFloorMore = { floorPid: String, replies: HupuFloorReplies ->
        loadFloorMore(floorLoadingMore, scope, repository, tid, floorStates, floorPid, replies)
        Unit
    }

    Box(modifier = Modifier.zIndex(zIndex), contentAlignment = Alignment.TopStart) {
        ThreadDetailOverlay(
            tid = tid,
            title = detail?.thread?.title ?: "帖子",
            detail = detail,
            loading = loading,
            loadingMore = loadingMore,
            closing = closing,
            onClose = { closing = true },
            onExited = {},
            onDismissed = onClose,
            onRefresh = onRefresh,
            onLoadMore = onLoadMore,
            onJumpPage = onPageJump,
            onSortChange = onSortOrder,
            floorReplies = floorStates,
            floorLoading = floorLoading.filterValues { it }.keys,
            floorLoadingMore = floorLoadingMore.filterValues { it }.keys,
            onLoadFloor = onOpenFloor,
            onLoadMoreFloor = onLoadFloorMore,
        )
    }
}

private fun openFloor(
    floorStates: MutableMap<String, HupuFloorReplies>,
    floorLoading: MutableMap<String, Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    repository: HupuRepository,
    tid: String,
    reply: HupuReply,
) {
    // Once a floor's replies are stored, reopening it reuses them; after a failed fetch nothing is
    // stored, so a later open tries again.
    if (floorStates.containsKey(reply.pid)) return
    floorLoading[reply.pid] = true
    scope.launch {
        delay(120)
        repository.floorReplies(tid, reply)?.let { floorStates[reply.pid] = it }
        floorLoading[reply.pid] = false
    }
}

private fun loadFloorMore(
    floorLoadingMore: MutableMap<String, Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    repository: HupuRepository,
    tid: String,
    floorStates: MutableMap<String, HupuFloorReplies>,
    floorPid: String,
    replies: HupuFloorReplies,
) {
    if (floorLoadingMore[floorPid] == true || !replies.hasMore) return
    // The pid of the last top-level (depth 0) sub-reply is the cursor for the next page; if there
    // is none, or it has no pid, nothing is requested.
    val last = replies.subReplies.lastOrNull { it.depth == 0 } ?: return
    val lastPid = last.pid ?: return
    floorLoadingMore[floorPid] = true
    scope.launch {
        // Only the pid is needed here, so a bare HupuReply is built from floorPid.
        repository.floorReplies(tid, HupuReply(pid = floorPid), lastPid)?.let { more ->
            val current = floorStates[floorPid]
            // If the floor's entry has gone, the fetched page is dropped. Otherwise pages are
            // merged by pid and hasMore comes from the newest page.
            if (current != null) {
                floorStates[floorPid] = current.copy(
                    subReplies = (current.subReplies + more.subReplies).distinctBy { it.pid },
                    hasMore = more.hasMore
                )
            }
        }
        floorLoadingMore[floorPid] = false
    }
}
