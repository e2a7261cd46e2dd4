/*
 * Shows a full-screen browsing-history page that slides in from the right, filters the stored
 * entries by a search query, and opens a tapped entry in a thread-detail overlay layered on top.
 * Opening an entry writes it back to history with the current time. The LaunchedEffect keyed on
 * the opened tid then fills threadDetails from memory, from the repository cache or from a delayed
 * load. Sorting, paging, refresh and floor-reply loads all run in the page's coroutine scope and
 * write into shared state maps. Each thread-detail write first checks that the same thread is
 * still open and that openedSortSeq has not moved, so a late response is dropped. The
 * SecondaryPage enter and exit calls are guarded by animatingClose and detailEntered so that
 * neither the page nor the overlay exits twice.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopic
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.LiquidIconButton
import com.java.myapplication.ui.components.META_LIGHT_GOLD
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.formatCount
import com.java.myapplication.ui.components.huzaiFieldColors
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import com.java.myapplication.ui.glass.LiquidGlassDialog
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import com.kyant.backdrop.backdrops.layerBackdrop
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun HistoryPage(onClose: () -> Unit) {
    // Remembered so that one repository instance survives recomposition and serves every load on
    // this page.
    val repo = remember { HupuRepository() }
    val bg = MaterialTheme.colorScheme.background
    // Paints the background under the content so that the frosted header and the clear-history
    // dialog blur an opaque layer; the scrolling column records into it.
    val scrollBackdrop = rememberLayerBackdrop {
        drawRect(bg)
        drawContent()
    }
    var query by remember { mutableStateOf("") }
    var showClearDialog by remember { mutableStateOf(false) }
    // Snapshot of the entry count taken when the delete button is tapped, so the dialog text stays
    // fixed while it is shown.
    var historyCount by remember { mutableStateOf(0) }

    // 0 means fully off-screen to the right and 1 means fully shown; the Box below offsets by (1 -
    // value) * width, so 0.25 on a 400px-wide screen gives a 300px shift.
    val revealProgress = remember { Animatable(0f) }
    var animatingClose by remember { mutableStateOf(false) }
    // Pairs one enter with one exit for the page itself, whether it leaves through the close
    // animation or is disposed directly.
    DisposableEffect(Unit) {
        SecondaryPage.enter()
        // A close has already exited the secondary-page state when its slide-out began.
        onDispose { if (!animatingClose) SecondaryPage.exit() }
    }
    LaunchedEffect(Unit) { revealProgress.animateTo(1f, tween(280)) }
    // The order matters: the secondary-page state is left first, the panel slides fully out, and
    // only then is onClose called, so the caller removes the page after it is already off-screen.
    LaunchedEffect(animatingClose) {
        if (animatingClose) {
            SecondaryPage.exit()
            revealProgress.animateTo(0f, tween(280))
            onClose()
        }
    }
    // The back gesture drives the panel directly; a gesture progress of 0.3 snaps the reveal to
    // 0.7. When the gesture completes, the panel finishes sliding out in 120ms and animatingClose
    // starts the close effect above, which finds the panel already at 0 and goes straight to
    // onClose.
    PredictiveBackHandler { events ->
        if (animatingClose) { events.collect { }; return@PredictiveBackHandler }
        try {
            events.collect { revealProgress.snapTo(1f - it.progress) }
            revealProgress.animateTo(0f, tween(120))
            animatingClose = true
        } catch (e: CancellationException) {
            withContext(NonCancellable) { revealProgress.animateTo(1f, tween(280)) }
            throw e
        }
    }

    // Overlay state: the open thread, whether the overlay counted as a secondary page, and the
    // closing and loading flags passed down to it.
    var openedThread by remember { mutableStateOf<HupuThread?>(null) }
    var detailEntered by remember { mutableStateOf(false) }
    var detailClosing by remember { mutableStateOf(false) }
    var openedDetailLoading by remember { mutableStateOf(false) }
    var loadingMore by remember { mutableStateOf(false) }
    // Generation counter raised on every sort change; async results captured under an older value
    // are discarded.
    var openedSortSeq by remember { mutableIntStateOf(0) }
    // Thread details are keyed by tid; the floor maps below are keyed by reply pid and shared
    // across threads.
    val threadDetails = remember { mutableStateMapOf<String, HupuThreadDetail>() }
    val floorStates = remember { mutableStateMapOf<String, HupuFloorReplies>() }
    val floorLoading = remember { mutableStateMapOf<String, Boolean>() }
    val floorLoadingMore = remember { mutableStateMapOf<String, Boolean>() }
    val scope = rememberCoroutineScope()

    // Records the visit first, using an empty topic name when the thread has none.
    // SecondaryPage.enter runs only on the first open, so switching threads while the overlay
    // stays up does not enter again. The spinner shows only when no detail for this tid is held
    // yet.
    fun openDetail(t: HupuThread) {
        HupuPrefs.addHistory(
            HupuHistoryEntry(
                t.tid, t.title, t.topic?.name ?: "",
                t.lights, t.replies, t.read, System.currentTimeMillis(),
            ),
        )
        detailClosing = false
        if (!detailEntered) {
            detailEntered = true
            SecondaryPage.enter()
        }
        openedThread = t
        openedDetailLoading = !threadDetails.containsKey(t.tid)
    }

    // Returns early for a floor that is already loaded. After a 120ms pause it checks again,
    // because a result may have arrived meanwhile. A null result leaves floorStates untouched and
    // clears the loading flag, so a later tap can retry.
    fun openFloor(tid: String, r: HupuReply) {
        if (floorStates.containsKey(r.pid)) return
        floorLoading[r.pid] = true
        scope.launch {
            delay(120)
            if (floorStates.containsKey(r.pid)) {
                floorLoading[r.pid] = false
                return@launch
            }
            val fr = repo.floorReplies(tid, r)
            if (fr != null) floorStates[r.pid] = fr
            floorLoading[r.pid] = false
        }
    }

    // Pages a floor forward from its last depth-0 reply. If there is none, it returns before the
    // loading flag is set, so nothing stays stuck loading.
    fun loadFloorMore(tid: String, pid: String, fr: HupuFloorReplies) {
        if (floorLoadingMore[pid] == true || !fr.hasMore) return
        // Continue after the last top-level reply of this floor
        val lastPid = fr.subReplies.lastOrNull { it.depth == 0 }?.pid ?: return
        floorLoadingMore[pid] = true
        scope.launch {
            // Only the pid is known here, so a bare HupuReply is built from it to name the floor.
            val more = repo.floorReplies(tid, HupuReply(pid), lastPid)
            val cur = floorStates[pid]
            // If the floor was removed while loading, the extra replies are dropped. Otherwise
            // they are appended and deduplicated by pid, keeping the copy already on screen.
            if (more != null && cur != null) {
                floorStates[pid] = cur.copy(
                    subReplies = (cur.subReplies + more.subReplies).distinctBy { it.pid },
                    hasMore = more.hasMore,
                )
            }
            floorLoadingMore[pid] = false
        }
    }

    // Only marks the overlay as closing; the overlay animates out and then calls the finish
    // callback, which clears openedThread.
    fun closeDetail() {
        detailClosing = true
    }

    // Keyed by tid, so reopening the same thread does not restart the effect, and opening another
    // thread cancels the running one. seq is captured so that a sort change made during the load
    // discards this result.
    LaunchedEffect(openedThread?.tid) {
        val t = openedThread ?: return@LaunchedEffect
        val tid = t.tid
        val seq = openedSortSeq
        if (threadDetails.containsKey(tid)) {
            // Already shown: refresh from network and merge into what is on screen
            val old = threadDetails[tid]
            val fresh = repo.threadDetail(tid, true)
            if (fresh != null && openedThread?.tid == tid && seq == openedSortSeq) {
                threadDetails[tid] = repo.mergeThreadDetail(old, fresh)
            }
            return@LaunchedEffect
        }
        // On a cache hit the cached copy is shown at once with the spinner off, and a fresh copy
        // is merged over it when it arrives.
        openedDetailLoading = true
        val cached = repo.threadDetailCached(tid)
        if (cached != null && openedThread?.tid == tid && seq == openedSortSeq) {
            threadDetails[tid] = cached
            openedDetailLoading = false
            val fresh = repo.threadDetail(tid, true)
            if (fresh != null && openedThread?.tid == tid && seq == openedSortSeq) {
                threadDetails[tid] = repo.mergeThreadDetail(threadDetails[tid], fresh)
            }
            return@LaunchedEffect
        }
        // The short wait lets another writer fill the entry first; if that happens, this load is
        // skipped.
        delay(120)
        if (threadDetails.containsKey(tid)) return@LaunchedEffect
        val loaded = repo.threadDetail(tid)
        // The detail is stored under its own tid even if another thread is open by now, but the
        // spinner is cleared only when the same thread is still showing.
        if (loaded != null && seq == openedSortSeq) threadDetails[tid] = loaded
        if (openedThread?.tid == tid) openedDetailLoading = false
    }

    // Drawn above sibling content and shifted horizontally by revealProgress for the slide-in and
    // slide-out.
    Box(
        Modifier.fillMaxSize()
            .zIndex(1f)
            .graphicsLayer { translationX = (1f - revealProgress.value) * size.width }
            .background(MaterialTheme.colorScheme.background)
            .tapGuard(),
    ) {
        // The list is rebuilt from HupuPrefs only when historyVersion changes, not on every
        // recomposition.
        val historyVersion = HupuPrefs.historyVersion
        val history = remember(historyVersion) { HupuPrefs.loadHistory() }
        FrostedHeaderLayout(
            modifier = Modifier.fillMaxSize(),
            header = {
                CenteredTopBar(
                    title = "浏览记录",
                    onBack = { animatingClose = true },
                ) {
                    // Shows the stored count against HupuPrefs.HISTORY_LIMIT, unaffected by the
                    // search filter.
                    Text(
                        "${history.size}/${HupuPrefs.HISTORY_LIMIT}",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                    )
                    Spacer(Modifier.width(4.dp))
                    LiquidIconButton(
                        Icons.Rounded.Delete,
                        "清空记录",
                        {
                            // Reads the count from storage at tap time rather than from the
                            // possibly filtered list on screen.
                            historyCount = HupuPrefs.loadHistory().size
                            showClearDialog = true
                        },
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                val fieldColors = huzaiFieldColors(false)
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                        .clip(RoundedCornerShape(22.dp))
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)),
                    textStyle = LocalTextStyle.current.copy(fontSize = 14.sp),
                    placeholder = { Text("搜索标题 / 虎扑板块", fontSize = 14.sp) },
                    leadingIcon = { Icon(Icons.Rounded.Search, null) },
                    trailingIcon = {
                        if (query.isNotEmpty()) {
                            // Clearing the query restores the full list; the button appears only
                            // while there is text.
                            IconButton(onClick = { query = "" }) {
                                Icon(Icons.Rounded.Close, null)
                            }
                        }
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(22.dp),
                    colors = fieldColors,
                )
            },
        ) { topHeaderInset ->
            Column(Modifier.fillMaxSize().layerBackdrop(scrollBackdrop)) {
                // A blank query shows everything. Otherwise an entry stays when its title or topic
                // name contains the query, ignoring case, so "nba" matches a title with "NBA".
                val filtered = if (query.isBlank()) history else history.filter {
                    it.title.contains(query, ignoreCase = true) ||
                        it.topicName.contains(query, ignoreCase = true)
                }
                // The empty message tells "no history at all" apart from "no entry matches the
                // query".
                if (filtered.isEmpty()) {
                    Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            if (history.isEmpty()) "还没有浏览记录" else "没有匹配的记录",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 14.sp,
                        )
                    }
                } else {
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp, 4.dp + topHeaderInset, 16.dp, 140.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // LazyColumn requires distinct keys, so each tid must appear only once in
                        // the history list; the keys keep row identity stable while filtering.
                        items(filtered, key = { it.tid }) { e ->
                            HistoryRow(e) {
                                // The thread is rebuilt from the fields stored in the entry, so
                                // the overlay starts with the saved counts and title until its
                                // detail loads.
                                openDetail(
                                    HupuThread(
                                        tid = e.tid, title = e.title,
                                        lights = e.lights, replies = e.replies, read = e.read,
                                        topic = HupuTopic(e.topicName),
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }

        // Disposed when openedThread becomes null. If the overlay's own exit callback has not run
        // by then, the secondary-page state is left here.
        openedThread?.let { t ->
            DisposableEffect(Unit) {
                onDispose {
                    if (detailEntered) {
                        detailEntered = false
                        SecondaryPage.exit()
                    }
                }
            }
            // The positional callbacks are, in order: request close, leave the secondary-page
            // state, finish closing, refresh, load more, and jump to a page.
            ThreadDetailOverlay(
                t.tid,
                t.title,
                threadDetails[t.tid],
                openedDetailLoading,
                loadingMore,
                detailClosing,
                { closeDetail() },
                {
                    // Clearing detailEntered first keeps the dispose handler above from calling
                    // exit again.
                    if (detailEntered) {
                        detailEntered = false
                        SecondaryPage.exit()
                    }
                },
                {
                    // Dropping the detail means the next open of this tid goes through the cache
                    // or delayed load path instead of the merge path.
                    detailClosing = false
                    openedThread = null
                    threadDetails.remove(t.tid)
                },
                {
                    // A manual refresh replaces the held detail with the fresh copy instead of
                    // merging the two.
                    val seq = openedSortSeq
                    scope.launch {
                        openedDetailLoading = true
                        val fresh = repo.threadDetail(t.tid, true)
                        if (fresh != null && openedThread?.tid == t.tid && seq == openedSortSeq) {
                            threadDetails[t.tid] = fresh
                        }
                        openedDetailLoading = false
                    }
                },
                {
                    val d = threadDetails[t.tid]
                    // loadingMore is shared with page jumps, so only one reply fetch runs at a
                    // time, and none starts when the repository reports no more replies.
                    if (d != null && !loadingMore && repo.hasMoreReplies(d)) {
                        val seq = openedSortSeq
                        scope.launch {
                            loadingMore = true
                            val more = repo.loadMoreReplies(d)
                            if (more != null && openedThread?.tid == t.tid && seq == openedSortSeq) {
                                threadDetails[t.tid] = more
                            }
                            loadingMore = false
                        }
                    }
                },
                { page ->
                    val d = threadDetails[t.tid]
                    // A page jump replaces the whole detail with the requested page, under the
                    // same thread and sequence checks as loading more.
                    if (d != null && !loadingMore) {
                        val seq = openedSortSeq
                        scope.launch {
                            loadingMore = true
                            val paged = repo.loadRepliesPage(d, page)
                            if (paged != null && openedThread?.tid == t.tid && seq == openedSortSeq) {
                                threadDetails[t.tid] = paged
                            }
                            loadingMore = false
                        }
                    }
                },
                onSortChange = { desc ->
                    openedSortSeq++
                    val seq = openedSortSeq
                    val d = threadDetails[t.tid]
                    if (d != null && d.descReplies != desc) {
                        // The sequence was raised before this launch, so any earlier request, for
                        // example one started at 3 when this one is at 4, fails its check. A
                        // reload runs only when the requested order differs from the one held, and
                        // only the request still owning the current sequence clears the spinner.
                        scope.launch {
                            openedDetailLoading = true
                            val sorted = repo.reloadReplies(d, desc)
                            if (sorted != null && seq == openedSortSeq) threadDetails[t.tid] = sorted
                            if (seq == openedSortSeq) openedDetailLoading = false
                        }
                    } else if (d != null) {
                        // Back to the order on screen: nothing loads, and an earlier request's
                        // spinner is cleared here since that request no longer owns it.
                        openedDetailLoading = false
                    }
                },
                floorReplies = floorStates,
                floorLoading = floorLoading.filterValues { it }.keys,
                floorLoadingMore = floorLoadingMore.filterValues { it }.keys,
                onLoadFloor = { r -> openFloor(t.tid, r) },
                onLoadMoreFloor = { pid, fr -> loadFloorMore(t.tid, pid, fr) },
            )
        }

        // Confirming clears the stored history; dismissing hides the dialog. The count shown is
        // the one captured when the delete button was tapped.
        if (showClearDialog) {
            LiquidGlassDialog(
                scrollBackdrop,
                "清空浏览记录",
                "将删除全部 ${historyCount} 条浏览记录，此操作不可恢复。",
                "清空",
                "取消",
                { HupuPrefs.clearHistory() },
                { showClearDialog = false },
            )
        }
    }
}

/**
 * A small icon-and-count pair; the tint colours only the icon, and the text always uses
 * onSurfaceVariant.
 */
@Composable
private fun HistoryMeta(icon: ImageVector, text: String, tint: Color = MaterialTheme.colorScheme.onSurfaceVariant) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(14.dp), tint)
        Spacer(Modifier.width(4.dp))
        Text(
            text,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * One clickable card for a history entry: the title in up to two lines, then a meta row with
 * lights, replies, topic and visit time.
 */
@Composable
internal fun HistoryRow(e: HupuHistoryEntry, onOpen: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onOpen)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            e.title,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            HistoryMeta(
                HupuIcons.metaLightFilled,
                formatCount(e.lights),
                META_LIGHT_GOLD,
            )
            Spacer(Modifier.width(12.dp))
            HistoryMeta(HupuIcons.metaComment, formatCount(e.replies))
            // The weight without fill lets a long topic name shrink and ellipsize instead of
            // pushing the visit time out of the row.
            if (e.topicName.isNotBlank()) {
                Spacer(Modifier.width(12.dp))
                Text(
                    e.topicName,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
            }
            // An empty string from formatVisitedAt hides the time and its spacer.
            val visited = formatVisitedAt(e.visitedAt)
            if (visited.isNotEmpty()) {
                Spacer(Modifier.width(12.dp))
                Text(
                    visited,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * Turns a visit timestamp into a relative label, using whole units from integer division. For
 * example, 90 minutes (5,400,000 ms) gives 1 hour and 10 days gives 1 week. A timestamp in the
 * future gives a negative difference and so takes the first branch.
 */
private fun formatVisitedAt(ts: Long): String {
    // A missing or non-positive timestamp yields no label.
    if (ts <= 0L) return ""
    val diff = System.currentTimeMillis() - ts
    return when {
        diff < 60_000L -> "刚刚"
        diff < 3_600_000L -> "${diff / 60_000L} 分钟前"
        diff < 86_400_000L -> "${diff / 3_600_000L} 小时前"
        diff < 7 * 86_400_000L -> "${diff / 86_400_000L} 天前"
        else -> "${diff / (7 * 86_400_000L)} 周前"
    }
}
