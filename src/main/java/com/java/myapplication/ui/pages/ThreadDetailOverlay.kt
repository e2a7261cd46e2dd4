/*
 * Renders one thread's detail as a full-screen layer that slides in on open and slides out when
 * closing turns true. Thread data and loading flags come from the caller, and reloads go back
 * through callbacks such as onRefresh, onLoadMore, onJumpPage, onSortChange and onLoadFloor. A
 * LazyColumn holds the header, main post, sort row, filtered replies and a footer. The page
 * button, action bar, floor panel, reply box, image viewer, embed page, user pages and delete
 * dialog are layered over the list in the order they are drawn. Actions that change server state
 * run in the composition's scope and report back through toasts. Back first pops open floors, then
 * closes the page.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuAuthor
import com.java.myapplication.data.HupuBlacklist
import com.java.myapplication.data.HupuEmbed
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuLinks
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.data.collectState
import com.java.myapplication.data.createReply
import com.java.myapplication.data.recommend
import com.java.myapplication.data.threadCollect
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.LiquidGlassDialog
import com.java.myapplication.ui.player.VideoHost
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import kotlinx.coroutines.launch

/**
 * Shown by requireLogin whenever an action that needs an account is tried while logged out.
 */
private const val LOGIN_HINT = "请先在「我的」页登录"

/** 已登录返回 true；未登录时提示先登录。 */
internal fun requireLogin(): Boolean = HupuAccount.isLoggedIn().also { if (!it) HuzaiToast.show(LOGIN_HINT) }

/**
 * 帖子详情页：主贴、回复（翻页、跳页、正序 / 倒序 / 最热、只看楼主）、楼中楼、点亮、推荐、收藏、分享、删除自己的帖子、
 * 回复框与大图浏览。数据与加载状态由调用方持有，这里只回调：[closing] 变真时滑出，先 onExited 再 onDismissed。
 * [focusPid] / [focusParentPid] 打开后定位到某条回复；[onLink] 先接帖子里的站内链接。
 */
@Composable
fun ThreadDetailOverlay(
    tid: String,
    title: String,
    detail: HupuThreadDetail?,
    loading: Boolean,
    loadingMore: Boolean,
    closing: Boolean,
    onClose: () -> Unit,
    onExited: () -> Unit,
    onDismissed: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onJumpPage: (Int) -> Unit,
    focusPid: String? = null,
    focusParentPid: String? = null,
    onSortChange: (Boolean) -> Unit = {},
    onLink: ((HupuLinks.Target) -> Boolean)? = null,
    floorReplies: Map<String, HupuFloorReplies> = emptyMap(),
    floorLoading: Set<String> = emptySet(),
    floorLoadingMore: Set<String> = emptySet(),
    onLoadFloor: (HupuReply) -> Unit = {},
    onLoadMoreFloor: (String, HupuFloorReplies) -> Unit = { _, _ -> },
) {
    // Here the repository is only used to ask whether detail has more replies to load.
    val repo = remember { HupuRepository() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val bg = MaterialTheme.colorScheme.background
    // The backdrop records the reply list drawn over the background colour, so the glass page
    // button, action bar, picker and dialog can draw from it.
    val backdrop = rememberLayerBackdrop { drawRect(bg); drawContent() }
    val listState = rememberLazyListState()

    // progress is 0 when the page is off to the right and 1 when it is in place. The closing
    // effect moves it either way.
    val progress = remember { Animatable(0f) }
    val entryDone = remember { mutableStateOf(false) }
    // When closing, onExited fires before the 280 ms slide-out and onDismissed after it. When
    // opening, entryDone turns true only after the slide-in, so reading-page tracking and focus
    // scrolling wait for it.
    LaunchedEffect(closing) {
        if (closing) {
            onExited()
            progress.animateTo(0f, tween(280))
            onDismissed()
        } else {
            progress.animateTo(1f, tween(280))
            entryDone.value = true
        }
    }

    // Maps a reply pid to its lit state. Keying on tid clears these toggles when another thread is
    // shown.
    val replyLightState = remember(tid) { mutableStateMapOf<String, Boolean>() }
    val subLightState = remember(tid) { mutableStateMapOf<String, Boolean>() }
    val highlightPid = remember { mutableStateOf("") }
    val floorHighlight = remember { mutableStateOf("") }
    // The last entry is the floor panel currently shown. Back and the panel's own back button drop
    // one entry at a time.
    val floorStack = remember(tid) { mutableStateOf<List<HupuReply>>(emptyList()) }
    val userPageStack = remember { mutableStateListOf<String>() }
    val userThreads = remember { androidx.compose.runtime.mutableStateMapOf<String, HupuThreadDetail>() }
    val userThreadClosing = remember { mutableStateOf(false) }
    val userThreadEntered = remember { mutableStateOf(false) }
    val userThread = remember { mutableStateOf<HupuThread?>(null) }
    val userThreadLoading = remember { mutableStateOf(false) }
    val userChat = remember { mutableStateOf<Pair<Long, String>?>(null) }
    val replyQuotePid = remember(tid) { mutableStateOf<String?>(null) }
    val replyQuoteName = remember(tid) { mutableStateOf("") }
    val replyBoxOpen = remember(tid) { mutableStateOf(false) }
    val replyText = remember(tid) { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    val onlyOp = remember(tid) { mutableStateOf(false) }
    // Modes follow SortRow's label order: 0 is forward, 1 is newest (descending) and 2 is hottest.
    // The start value comes from detail at the first composition for this tid.
    val sortMode = remember(tid) { mutableIntStateOf(if (detail?.descReplies == true) 1 else 0) }
    val sortSwitching = remember { mutableStateOf(false) }
    // The page of the current reading position, starting at 1. It feeds the page button and the
    // picker, capped to totalPages there.
    val readingPageTop = remember(tid) { mutableStateOf(1) }
    var pickerOpen by remember { mutableStateOf(false) }
    var viewer by remember { mutableStateOf<Pair<List<String>, Int>?>(null) }
    var embed by remember { mutableStateOf<HupuEmbed?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var collected by remember(tid) { mutableStateOf(false) }
    var recommended by remember(tid) { mutableStateOf(false) }
    var isFullscreen by remember { mutableStateOf(false) }
    // One VideoHost per tid, handed to VideoHostDisposable when the tid changes or the overlay
    // leaves composition.
    val videoHost = remember(tid) { VideoHost() }
    DisposableEffect(videoHost) { VideoHostDisposable(videoHost) }

    // A null result leaves collected at false.
    LaunchedEffect(tid) { collectState(tid)?.let { collected = it } }
    LaunchedEffect(sortSwitching.value) { clearSortSwitchingAfterDelay(sortSwitching) }
    // Mode 2 compares as not descending, so for the hottest mode a forward-loaded detail also
    // clears the flag.
    LaunchedEffect(detail?.descReplies) { if (detail != null && detail.descReplies == (sortMode.intValue == 1)) sortSwitching.value = false }

    val opPuid = detail?.thread?.author?.puid.orEmpty()
    // 评论关键词与黑名单（设置「过滤与屏蔽」）作用于回复与楼中楼；主楼不受影响。
    val filterKeywords = remember(HupuPrefs.filterVersion) { HupuPrefs.loadFilterKeywords() }
    val blacklist = remember(HupuPrefs.blacklistVersion) { HupuPrefs.loadBlacklist() }
    // Replies pass through a keyword filter on content, then the author blacklist, then the
    // optional only-OP filter. Only mode 2 re-sorts the result, by lights descending. Modes 0 and
    // 1 keep the loaded order, since direction changes come from a reload through onSortChange.
    val displayReplies = remember(detail?.replies, onlyOp.value, sortMode.intValue, filterKeywords, blacklist) {
        val all = HupuBlacklist.pruneByAuthor(HupuFilter.pruneReplies(detail?.replies.orEmpty(), filterKeywords) { it.content }, blacklist) { it.author }
        val shown = if (onlyOp.value) all.filter { it.author?.puid == opPuid } else all
        if (sortMode.intValue == 2) shown.sortedWith(LightsDescendingComparator()) else shown
    }
    // canLoadMore is false until detail exists.
    val canLoadMore = detail != null && repo.hasMoreReplies(detail)
    // These wrappers let the long-lived collector below read current values without restarting the
    // effect that owns it.
    val currentLoadingMore by rememberUpdatedState(loadingMore)
    val currentCanLoadMore by rememberUpdatedState(canLoadMore)
    // The second argument is ignored. The viewer opens on that single image.
    val openImage: (String, String) -> Unit = remember { { url, _ -> viewer = listOf(url) to 0 } }

    // 只看楼主：筛出的太少就自动续页；滚到底续页。
    LaunchedEffect(onlyOp.value, displayReplies.size, loadingMore) {
        // Runs again whenever only-OP is toggled, the shown count changes or loadingMore flips, so
        // a short filtered list can keep asking for pages.
        autoFillTop(displayReplies.size, canLoadMore, loadingMore, onLoadMore, onlyOp)
    }
    LaunchedEffect(listState) {
        // The list always holds header, post, sort row and footer, so more than 4 items means at
        // least one reply is shown. For example, with 10 items, a last visible index of 9 counts
        // as the end. snapshotFlow emits only when this Boolean changes, so each arrival at the
        // end triggers once.
        snapshotFlow {
            val info = listState.layoutInfo
            info.totalItemsCount > 4 && (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 1
        }.collect { atEnd ->
            if (!atEnd) return@collect
            // With only-OP on, the decision goes to autoLoadMore. Otherwise a page is requested
            // only when more exist and none is loading.
            if (onlyOp.value) autoLoadMore(currentCanLoadMore, currentLoadingMore, onLoadMore, onlyOp)
            else if (currentCanLoadMore && !currentLoadingMore) onLoadMore()
        }
    }
    // Tracking restarts after the entry slide ends and whenever the shown replies change.
    LaunchedEffect(entryDone.value, displayReplies) { trackReadingPage(entryDone, listState, displayReplies, readingPageTop) }
    // Keying on detail != null rather than detail runs the focus scroll once when data first
    // arrives, not again for each loaded page.
    LaunchedEffect(focusPid, entryDone.value, detail != null) {
        if (detail != null && focusPid != null) {
            focusReplyScroll(focusPid, displayReplies, detail, focusParentPid.orEmpty(), onLoadFloor, entryDone, listState, highlightPid, floorStack)
        }
    }

    // The content URIs picked for the reply, uploaded in send before posting.
    val replyImages = remember { mutableStateListOf<android.net.Uri>() }

    /** 登录后打开回复框；[pid] 为空时回复主贴，否则引用该条回复。 */
    fun openReplyBox(pid: String?, name: String) {
        if (requireLogin()) { replyQuotePid.value = pid; replyQuoteName.value = name; replyBoxOpen.value = true }
    }

    // sending is cleared on the upload-failure, error and success paths. On success the text,
    // images and quote are cleared, the box closes, and onRefresh asks the caller to reload.
    fun send() {
        val d = detail ?: return
        if (!requireLogin()) return
        sending = true
        scope.launch {
            val pids = ArrayList<String>()
            // 先传图，任一张失败就不发。
            val urls = replyImages.map { uploadImage(context, it).url }
            // A single missing URL aborts the post but keeps the text and images, so the user can
            // retry.
            if (urls.any { it.isNullOrEmpty() }) { sending = false; HuzaiToast.show("图片上传失败"); return@launch }
            val err = createReply(replyText.value, urls.filterNotNull(), "", d.thread.fid, replyQuotePid.value.orEmpty(), tid, pids)
            sending = false
            if (err != null) { HuzaiToast.show(err); return@launch }
            HuzaiToast.show("回复成功")
            replyText.value = ""
            replyImages.clear()
            replyQuotePid.value = null
            replyBoxOpen.value = false
            onRefresh()
        }
    }

    // Exactly one of these two handlers is enabled at a time, and both are disabled while closing,
    // so back presses during the slide-out do nothing.
    BackHandler(enabled = !closing && floorStack.value.isNotEmpty()) { floorStack.value = floorStack.value.dropLast(1) }
    BackHandler(enabled = !closing && floorStack.value.isEmpty()) { onClose() }

    Box(
        Modifier.fillMaxSize()
            .zIndex(2f)
            .graphicsLayer { translationX = (1f - progress.value) * size.width }
            .background(bg)
            .tapGuard(),
    ) {
        // The 140 dp bottom padding lets the last items scroll clear of the action bar drawn over
        // the list.
        LazyColumn(
            Modifier.fillMaxSize().layerBackdrop(backdrop),
            state = listState,
            contentPadding = PaddingValues(12.dp, 8.dp, 12.dp, 140.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Header, post and sort row are indexes 0, 1 and 2, which is why the comment jump and
            // the page jump scroll to index 2, just above the first reply.
            item(key = "header") {
                // The delete action is offered only when the logged-in user's puid equals the
                // thread author's.
                val mine = detail != null && HupuAccount.isLoggedIn() && opPuid.isNotEmpty() && opPuid == HupuAccount.myPuid()
                ThreadHeader(detail?.thread?.topic?.name ?: title, onClose, onDelete = if (mine) ({ confirmDelete = true }) else null)
            }
            item(key = "post") {
                // detail is checked before loading, so a refresh keeps showing the current post.
                // The retry box appears only when there is neither data nor a load in progress.
                when {
                    detail != null -> MainPost(
                        detail, videoHost, isFullscreen, { isFullscreen = it },
                        onImageClick = { urls, i -> viewer = urls to i },
                        // 主贴作者点击给的是 euid；用户页按 puid 打开，取帖子作者的 puid。
                        onOpenUser = { PushUserPage(userPageStack)(detail.thread.author?.puid.orEmpty()) },
                        onToast = HuzaiToast::show,
                        onOpenEmbed = { embed = it },
                    )
                    loading -> Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(Modifier.size(26.dp), strokeWidth = 2.5.dp)
                    }
                    else -> Box(Modifier.fillMaxWidth().size(240.dp)) { ErrorRetry(onRefresh) }
                }
            }
            item(key = "sort") {
                SortRow(sortMode.intValue, onlyOp.value, sortSwitching.value,
                    { m -> sortMode.intValue = m; notifySortChanged(onSortChange, detail, sortMode, sortSwitching) },
                    { onlyOp.value = !onlyOp.value })
            }
            // Reply keys are "r" plus pid, so pids must be unique within displayReplies.
            if (detail != null) {
                val content = ReplyItemContent(
                    displayReplies, floorReplies, replyLightState, onLoadFloor, openImage, scope, detail, highlightPid,
                    floorStack, userPageStack, replyQuotePid, replyQuoteName, replyBoxOpen,
                )
                items(displayReplies.size, key = { "r" + displayReplies[it].pid }) { content(this, it) }
            }
            item(key = "footer") {
                Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    // The branches are checked in order: spinner while loading, then the load
                    // button, then an end message. Nothing is drawn before detail exists.
                    when {
                        loadingMore -> CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                        canLoadMore -> Text("加载更多", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp,
                            modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onLoadMore).padding(8.dp))
                        detail != null -> Text(if (displayReplies.isEmpty()) "还没有回复" else "没有更多了",
                            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                }
            }
        }

        if (detail != null) {
            val pageTotal = detail.totalPages
            if (pageTotal > 1) {
                // The page shown is capped at the total. For example, reading page 7 of 5 shows 5.
                ReplyPageFab(backdrop, readingPageTop.value.coerceAtMost(pageTotal), pageTotal, { pickerOpen = true },
                    Modifier.align(Alignment.BottomEnd).padding(end = 18.dp, bottom = 92.dp).size(48.dp))
            }
            // The recommend count adds one for a local recommend. For example, a server count of
            // 12 shows 13.
            ThreadActionBar(
                backdrop,
                detail.thread.replies,
                detail.thread.recommendNum + (if (recommended) 1 else 0),
                recommended,
                collected,
                onWrite = { openReplyBox(null, "") },
                onJumpComments = { scope.launch { listState.animateScrollToItem(2) } },
                onRecommend = {
                    if (requireLogin()) scope.launch {
                        // The flag flips only after the request returns no error, so a failed call
                        // leaves the button unchanged.
                        val on = !recommended
                        val err = HupuAccount.recommend(tid, on, detail.thread.fid)
                        if (err == null) { recommended = on; HuzaiToast.show(if (on) "已推荐" else "已取消推荐") } else HuzaiToast.show(err)
                    }
                },
                onCollect = {
                    if (requireLogin()) scope.launch {
                        // As with recommend, collected changes only on success.
                        val on = !collected
                        val err = HupuAccount.threadCollect(tid, on)
                        if (err == null) { collected = on; HuzaiToast.show(if (on) "已收藏" else "已取消收藏") } else HuzaiToast.show(err)
                    }
                },
                onShare = { shareThreadToSystem(context, detail.thread.title, "https://bbs.hupu.com/$tid.html") },
                modifier = Modifier.align(Alignment.BottomCenter).padding(start = 14.dp, end = 14.dp, bottom = 24.dp),
            )
            if (pickerOpen) {
                // Choosing a page closes the picker, asks the caller for that page and scrolls to
                // index 2 at once, without waiting for the load.
                ReplyPagePicker(backdrop, readingPageTop.value.coerceAtMost(pageTotal), pageTotal,
                    { p -> pickerOpen = false; onJumpPage(p); scope.launch { listState.scrollToItem(2) } },
                    { pickerOpen = false })
            }
        }

        // Only the top of the floor stack is drawn. Deeper floors wait until it is popped.
        val floor = floorStack.value.lastOrNull()
        if (floor != null && detail != null) {
            // The panel's data and loading flags are looked up by the floor's pid in the
            // caller-held maps and sets.
            FloorPanel(
                floor, floorReplies[floor.pid], floor.pid in floorLoading, floor.pid in floorLoadingMore, filterKeywords, blacklist,
                subLightState, floorHighlight, focusPid.orEmpty(),
                onBack = { floorStack.value = floorStack.value.dropLast(1) },
                onLoadMore = { fr -> onLoadMoreFloor(floor.pid, fr) },
                onImageClick = { url, _ -> if (url != null) viewer = listOf(url) to 0 },
                onOpenUser = { it?.let(PushUserPage(userPageStack)) },
                onQuote = { pid, name -> openReplyBox(pid, name.orEmpty()) },
                onLightSub = { pid, puid ->
                    if (pid != null) toggleReplyLight(subLightState, scope, HupuReply(pid, author = HupuAuthor(puid = puid.orEmpty())), tid, detail.thread.fid)
                },
            )
        }

        if (replyBoxOpen.value) {
            ThreadReplyBox(replyText, replyQuoteName.value, sending, ::send, replyImages) { replyBoxOpen.value = false }
        }
        // The viewer and embed page are drawn after the reply box, so they cover it.
        viewer?.let { (urls, i) -> ThreadImageViewer(urls, i) { viewer = null } }
        embed?.let { e -> EmbedWebPage(e, onLink) { embed = null } }
        // 点作者 / 回复者进入其用户页；用户页里打开的帖子与私信叠在其上。
        UserPageStack(userPageStack, userThreads, userThreadClosing, userThreadEntered, userThread, userThreadLoading, userChat, 13f, 14f)
        // Confirming runs deleteThreadAndGoBack with onClose. Cancelling only hides the dialog.
        if (confirmDelete) {
            LiquidGlassDialog(
                backdrop, "删除帖子", "删除后不可恢复，确定删除这个帖子吗？", "删除", "取消",
                { scope.launch { deleteThreadAndGoBack(tid, onClose) } },
                { confirmDelete = false },
            )
        }
    }
}

/**
 * Label index equals the sort mode. Tapping the selected label does nothing, so onMode fires only
 * on a real change. Only-OP toggles independently of the sort mode.
 */
@Composable
private fun SortRow(mode: Int, onlyOp: Boolean, switching: Boolean, onMode: (Int) -> Unit, onToggleOp: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        listOf("正序", "最新", "最热").forEachIndexed { i, label -> BoxAction(label, mode == i) { if (mode != i) onMode(i) } }
        if (switching) Text("切换中…", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        Spacer(Modifier.weight(1f))
        BoxAction("只看楼主", onlyOp, onToggleOp)
    }
}

/** 楼中楼：这一层及其下的回复，可续页；focusPid 在其中时滚到它并高亮。 */
@Composable
private fun FloorPanel(
    floor: HupuReply,
    data: HupuFloorReplies?,
    loading: Boolean,
    loadingMore: Boolean,
    filterKeywords: HupuFilter.Keywords,
    blacklist: Map<String, Unit>,
    subLightState: Map<String, Boolean>,
    hlPid: androidx.compose.runtime.MutableState<String>,
    focusPid: String,
    onBack: () -> Unit,
    onLoadMore: (HupuFloorReplies) -> Unit,
    onImageClick: (String?, String?) -> Unit,
    onOpenUser: (String?) -> Unit,
    onQuote: (String?, String?) -> Unit,
    onLightSub: (String?, String?) -> Unit,
) {
    // The panel keeps its own scroll state, separate from the thread list.
    val listState = rememberLazyListState()
    // The same keyword and blacklist filters as top-level replies are applied, without only-OP or
    // re-sorting.
    val subs = remember(data, filterKeywords, blacklist) {
        HupuBlacklist.pruneByAuthor(HupuFilter.pruneReplies(data?.subReplies.orEmpty(), filterKeywords) { it.content }, blacklist) { it.author }
    }
    // Runs again as the sub-reply count grows, so a focus target on a later page can be reached
    // once more pages load.
    LaunchedEffect(focusPid, subs.size) { scrollToFocusedFloor(focusPid, subs, data, loadingMore, onLoadMore, listState, hlPid) }
    // zIndex 8 draws the panel above the thread list and the action bar.
    Column(Modifier.fillMaxSize().zIndex(8f).background(MaterialTheme.colorScheme.background).tapGuard()) {
        CenteredTopBar(title = "楼中楼", onBack = onBack)
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(12.dp, 4.dp, 12.dp, 40.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item { Text("${floor.author?.name.orEmpty()} 的回复 · ${floor.totalReplies} 条", fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            item { HtmlContent(floor.content, null, { urls, i -> onImageClick(urls[i], floor.pid) }, null, HuzaiToast::show) }
            // Keys are "s" plus pid, so sub-reply pids must be unique within subs.
            items(subs.size, key = ThreadDetailFloorItemKey({ "s" + it?.pid }, subs)) { i ->
                ThreadDetailFloorSubItem(i, subs, subLightState, { hlPid.value = it?.pid.orEmpty() }, onImageClick, onOpenUser, onQuote, onLightSub, hlPid)
            }
            item {
                Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    // The spinner shows for both the first load and further pages. Nothing is
                    // drawn while data is null and no load is running.
                    when {
                        loading || loadingMore -> CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                        data != null && data.hasMore -> Text("加载更多回复", color = MaterialTheme.colorScheme.primary, fontSize = 13.sp,
                            modifier = Modifier.clip(RoundedCornerShape(12.dp)).clickable { onLoadMore(data) }.padding(8.dp))
                        data != null -> Text("没有更多了", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                }
            }
        }
    }
}
