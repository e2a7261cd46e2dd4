/*
 * Builds the home tab: it loads a board page carrying hot topics and hot threads, derives a
 * channel list from it, and shows one thread feed per channel with pull-to-refresh and paging. A
 * fixed hot channel is built from the board's hot threads, while other channels are cached in the
 * feeds map under keys of the form "url#url". A forced reload sets forceRefresh and bumps
 * refreshTick, which restarts both load effects: the board reload and the first-page fetch for the
 * selected channel. Opening a thread sets openedThread; its tid keys the effect that runs
 * ThreadDetailLoader, and the overlay's callbacks share the same loading flags and sort sequence.
 * Picker, search, post and thread overlays are drawn over the layout in one Box.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.java.myapplication.data.HupuBoardPage
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.FeedList
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.PageHeader
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.SkeletonFeedCards
import com.java.myapplication.ui.components.TopicFeedState
import com.java.myapplication.ui.components.animateChipCenterTo
import com.java.myapplication.ui.components.chipBarClip
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import kotlinx.coroutines.launch

/** 「热帖」固定频道的 key（其余频道以专区 url 为 key）。 */
private const val HOT_CHANNEL = "__hot__"

/** 拉首页（热门专区 + 热帖）；force 为下拉刷新。失败时保留已有内容，只在没有内容时显示失败。 */
internal suspend fun homePageLoad(
    repo: HupuRepository,
    refreshing: MutableState<Boolean>,
    loading: MutableState<Boolean>,
    failed: MutableState<Boolean>,
    page: MutableState<HupuBoardPage?>,
    force: Boolean,
) {
    // A forced refresh shows only the pull indicator; a normal load sets loading to true only when
    // no page is cached yet, so returning with content shows no loading state.
    if (force) refreshing.value = true else loading.value = page.value == null
    val loaded = repo.board()
    // A null result never replaces an existing page, so a failed refresh keeps the old feed on
    // screen.
    if (loaded != null) page.value = loaded
    // Failure is reported only when nothing came back and nothing is cached: a failed first load
    // gives true, while a failed refresh over a cached page gives false.
    failed.value = loaded == null && page.value == null
    // Both flags are cleared whatever the outcome, so a failed load never leaves the indicator
    // spinning.
    refreshing.value = false
    loading.value = false
}

/** 双击首页 tab：强制重新拉取。 */
internal fun feedContentForceReload(forceRefresh: MutableState<Boolean>, refreshTick: MutableIntState) {
    // The flag is raised before the tick changes, so the effect restarted by the tick reads it as
    // true and takes the forced path.
    forceRefresh.value = true
    refreshTick.intValue++
}

/**
 * Paired with the setter below so the overlay's entered callback can clear the flag before calling
 * SecondaryPage.exit, which keeps that exit to one call per entry.
 */
internal fun feedContentThreadEntered(state: MutableState<Boolean>): Boolean = state.value

internal fun setFeedContentThreadEntered(state: MutableState<Boolean>, entered: Boolean) { state.value = entered }

/**
 * 首页：频道条（热帖 + 首页频道，无自定义时为热门专区）、各频道帖子流（下拉刷新、滚到底续页），
 * 右上角进入频道管理（[TopicPickerPage]）与搜索（[SearchPage]）；帖子在 [ThreadDetailOverlay] 中打开。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomePage(modifier: Modifier = Modifier) {
    // Remembered without keys, so one repository serves every load and thread action for as long
    // as HomePage stays in composition.
    val repo = remember { HupuRepository() }
    val scope = rememberCoroutineScope()
    val board = remember { mutableStateOf<HupuBoardPage?>(null) }
    val refreshing = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    val failed = remember { mutableStateOf(false) }
    val forceRefresh = remember { mutableStateOf(false) }
    // Every load effect below is keyed on this counter, so incrementing it is how a reload is
    // requested.
    val refreshTick = remember { mutableIntStateOf(0) }
    // Holds only the topic channels' feed states; the hot channel is rebuilt from board on each
    // composition and never stored here.
    val feeds = remember { mutableStateMapOf<String, TopicFeedState>() }
    val pickerOpen = remember { mutableStateOf(false) }
    val searchOpen = remember { mutableStateOf(false) }
    val postOpen = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf(HOT_CHANNEL) }

    reloadOnHomeTabTap(forceRefresh, refreshTick)
    // Runs once with tick 0 on first composition and again after every bump; forceRefresh is read
    // and reset at once so that only the bump that raised it is treated as forced.
    LaunchedEffect(refreshTick.intValue) {
        val force = forceRefresh.value
        forceRefresh.value = false
        if (force) {
            // Clearing every cached channel feed makes the first-page effect below refetch the
            // selected channel instead of reusing stale data.
            feeds.clear()
            refreshHomePageOnce(repo, refreshing, loading, failed, board)
        } else homePageLoad(repo, refreshing, loading, failed, board, false)
    }

    // 频道：热帖（未隐藏时）在前，其后为自定义首页频道；没有自定义时用热门专区。频道管理关闭后重读。
    val channels: List<HupuTopicInfo> = remember(board.value, pickerOpen.value) {
        // Custom home topics take priority over the board's hot topics; the key on pickerOpen
        // recomputes the list on both opening and closing the picker, so edits made there show up.
        if (HupuPrefs.hasCustomHomeTopics()) HupuPrefs.loadHomeTopics() else board.value?.hotTopics.orEmpty()
    }
    // The hot channel shows unless hidden in prefs, but it is forced on when there are no other
    // channels, so keys is never empty; for example, hidden plus no custom topics plus no board
    // yet gives keys equal to the hot key alone.
    val showHot = remember(pickerOpen.value) { !HupuPrefs.isHomeHotHidden() } || channels.isEmpty()
    val keys = (if (showHot) listOf(HOT_CHANNEL) else emptyList()) + channels.map { it.url }
    // When the selected channel has disappeared, for example after being removed in the picker,
    // selection falls back to the first key; this state write during composition causes one more
    // recomposition.
    if (selected.value !in keys && keys.isNotEmpty()) selected.value = keys.first()
    val current = selected.value

    // 专区频道首次选中时拉第一页；刷新（下拉、双击首页）时不用缓存的第一页。
    val refresh = forceRefresh.value
    LaunchedEffect(current, refreshTick.intValue) {
        // A missing entry means this channel has never loaded or was cleared by a forced reload;
        // an existing entry is reused when switching back to the channel.
        if (current != HOT_CHANNEL && feeds["$current#$current"] == null) {
            val page = repo.topicPage(current, forceRefresh = refresh)
            // A null result is stored as an empty list with page 1 of 1, which renders the retry
            // view rather than an endless skeleton.
            feeds["$current#$current"] = TopicFeedState(page?.threads.orEmpty(), page?.page ?: 1, page?.totalPages ?: 1)
        }
    }

    // ── 帖子详情（与专区页同一套状态与加载） ──
    val openedThread = remember { mutableStateOf<HupuThread?>(null) }
    val threadEntered = remember { mutableStateOf(false) }
    val threadClosing = remember { mutableStateOf(false) }
    val threadLoading = remember { mutableStateOf(false) }
    val threadLoadingMore = remember { mutableStateOf(false) }
    // Every loader compares its captured value with this counter before storing a result, as
    // jumpHistoryThreadReplies does, so a response that arrives after the sort changes is dropped.
    val threadSortSeq = remember { mutableIntStateOf(0) }
    val details = remember { mutableStateMapOf<String, HupuThreadDetail>() }
    val floorReplies = remember { mutableStateMapOf<String, HupuFloorReplies>() }
    val floorLoading = remember { mutableStateMapOf<String, Boolean>() }
    val floorLoadingMore = remember { mutableStateMapOf<String, Boolean>() }
    // Keyed on tid, so opening a different thread cancels the previous load; closing sets the
    // thread to null, and the restarted effect returns at once.
    LaunchedEffect(openedThread.value?.tid) {
        val thread = openedThread.value ?: return@LaunchedEffect
        // The current sequence value is passed as the loader's snapshot, to be compared against
        // the live threadSortSeq that is passed alongside it.
        ThreadDetailLoader(details, thread, repo, threadSortSeq.intValue, threadLoading, threadSortSeq, openedThread).run()
    }
    // A single callback is shared by the feed, search and posting so that every entry point opens
    // threads through the same state.
    val open: (HupuThread) -> Unit = { openThread(details, threadClosing, threadEntered, openedThread, threadLoading, it) }

    Box(modifier.fillMaxSize()) {
        FrostedHeaderLayout(
            Modifier.fillMaxSize(),
            {
                PageHeader("首页")
                val barState = rememberLazyListState()
                val selIdx = keys.indexOf(current)
                // indexOf gives -1 while current is not in keys, and the guard skips the animation
                // in that case.
                LaunchedEffect(selIdx) { if (selIdx >= 0) barState.animateChipCenterTo(selIdx) }
                LazyRow(Modifier.chipBarClip().padding(bottom = 10.dp), state = barState) {
                    if (showHot) item(key = HOT_CHANNEL) { Chip("热帖", selected = current == HOT_CHANNEL) { selected.value = HOT_CHANNEL } }
                    // Items are keyed by topic url so that chips keep their identity when channels
                    // are added, removed or reordered.
                    items(channels.size, key = { channels[it].url }) { i ->
                        TopicBarItem(channels, current, { selected.value = it })(this, i)
                    }
                    // The action chips use fixed keys that do not collide with the hot key or with
                    // channel urls.
                    item(key = "__manage__") { Chip("管理", icon = HupuIcons.edit) { pickerOpen.value = true } }
                    item(key = "__search__") { Chip("搜索", icon = HupuIcons.searchOutlined) { searchOpen.value = true } }
                    item(key = "__post__") { Chip("发帖", icon = HupuIcons.edit) { postOpen.value = true } }
                }
            },
            { topInset ->
                PullToRefreshBox(
                    isRefreshing = refreshing.value,
                    onRefresh = { feedContentForceReload(forceRefresh, refreshTick) },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The hot feed is wrapped from board on each composition, and a topic feed is
                    // looked up under the same "url#url" key that the first-page effect writes.
                    val feed = if (current == HOT_CHANNEL) board.value?.let { TopicFeedState(it.hotThreads) } else feeds["$current#$current"]
                    // The order matters: no feed plus a failure shows retry, no feed alone shows
                    // the skeleton, and an empty list, such as a failed topic first page, also
                    // shows retry.
                    when {
                        feed == null && failed.value -> ErrorRetry { feedContentForceReload(forceRefresh, refreshTick) }
                        feed == null -> SkeletonFeedCards(topInset)
                        feed.threads.isEmpty() -> ErrorRetry { feedContentForceReload(forceRefresh, refreshTick) }
                        else -> FeedList(
                            threads = feed.threads, hasImage = true,
                            hasMore = feed.page < feed.totalPages, loadingMore = feed.loadingMore,
                            onLoadMore = { scope.launch { zonePageLoadMoreTopicFeed(current, null, feeds, repo) } },
                            dataSig = "$current-${refreshTick.intValue}", headerPadding = topInset, onClickThread = open,
                        )
                    }
                }
            },
        )

        // These overlays are composed after the layout inside the Box, so they draw above the
        // feed.
        if (pickerOpen.value) TopicPickerPage(onClose = { pickerOpen.value = false })
        if (searchOpen.value) SearchPage(topicId = "", onClose = { searchOpen.value = false }, onOpenThread = open)
        // After a successful post, the posting page closes and the new thread opens in the detail
        // overlay.
        if (postOpen.value) PostTopicPage(null, { postOpen.value = false }) { postOpen.value = false; open(it) }

        val thread = openedThread.value
        if (thread != null) {
            // Keyed on Unit, so the effect is tied to the overlay's presence in composition and is
            // disposed when openedThread becomes null.
            DisposableEffect(Unit) { ThreadEnteredDisposable(threadEntered) }
            ThreadDetailOverlay(
                thread.tid,
                thread.title,
                details[thread.tid],
                threadLoading.value,
                threadLoadingMore.value,
                threadClosing.value,
                { closeThread(threadClosing) },
                {
                    // Checking and clearing the flag first means SecondaryPage.exit runs only once
                    // per entry, even if the callback fires again.
                    if (feedContentThreadEntered(threadEntered)) {
                        setFeedContentThreadEntered(threadEntered, false)
                        SecondaryPage.exit()
                    }
                },
                { onThreadClosed(details, thread, threadClosing, openedThread) },
                { refreshThread(scope, threadSortSeq, details, thread, repo, threadLoading, openedThread) },
                { loadMoreReplies(details, thread, repo, scope, threadLoadingMore, threadSortSeq, openedThread) },
                { page: Int -> jumpToPage(details, thread, scope, threadLoadingMore, threadSortSeq, repo, openedThread, page) },
                null,
                null,
                { desc: Boolean -> switchReplySort(details, thread, scope, threadSortSeq, repo, openedThread, desc) },
                null,
                floorReplies,
                floorLoading.filter { it.value }.keys,
                floorLoadingMore.filter { it.value }.keys,
                { r: HupuReply -> openFloor(floorReplies, floorLoading, scope, repo, thread.tid, r) },
                { pid: String, fr: HupuFloorReplies -> loadFloorMore(floorLoadingMore, scope, repo, floorReplies, thread.tid, pid, fr) },
            )
        }
    }
}
