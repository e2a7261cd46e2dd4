/*
 * Shows a zone page: a chip bar of categories over a three-column grid of topics, with an extra
 * favorites category built from saved favorite topics, plus a full-screen topic feed overlay and a
 * thread detail overlay stacked above it. ZonePage owns all state in remembered holders and passes
 * them by reference to small top-level helpers that read or write them, while launched effects
 * load categories and thread details from the repository. Each overlay follows the same order: an
 * open helper sets an entered flag and calls SecondaryPage.enter, a closing flag drives the
 * slide-out, and a closed callback clears the active item so the overlay leaves composition. Topic
 * feeds are cached in maps keyed "topic url#sort key", and the suspend helpers near the end fetch
 * feed pages and reply pages into such maps, guarding against stale results.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.Crossfade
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.HupuTopicPage
import com.java.myapplication.data.SortTab
import com.java.myapplication.data.pickTopicSortKey
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.FeedList
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.LiquidIconButton
import com.java.myapplication.ui.components.PageHeader
import com.java.myapplication.ui.components.SORT_BAR_TOTAL_HEIGHT
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.SkeletonFeedCards
import com.java.myapplication.ui.components.SortBar
import com.java.myapplication.ui.components.TopicFeedState
import com.java.myapplication.ui.components.animateChipCenterTo
import com.java.myapplication.ui.components.chipBarClip
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.tabSwipeSwitch
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 收藏专区（虚拟分区）的 id。 */
private const val FAV_CATE_ID = "__fav_topics__"

/**
 * 分区：板块列表 + 子板块（话题 tab） + 板块详情覆盖，
 * 并与帖子详情覆盖联动（帖子来自该板块、作为覆盖叠加）。
 */
@Composable
fun ZonePage(modifier: Modifier = Modifier) {
    // Remembered once, so the same repository instance serves every effect and helper for as long
    // as the page stays in composition.
    val repo = remember { HupuRepository() }
    // Null means no list has arrived yet, which ZoneContent tells apart from an empty list: null
    // with loading shows skeleton cards, while null or empty without loading shows a retry view.
    val categories = remember { mutableStateOf<List<HupuCategory>?>(null) }
    // Starts true so the very first composition shows the skeleton rather than the retry view.
    val loading = remember { mutableStateOf(true) }
    // Bumped by the retry view in ZoneContent; the category effect is keyed on it, so each bump
    // reloads, and any value above 0 counts as a retry.
    val reloadTick = remember { mutableIntStateOf(0) }
    // Holds a cateId or FAV_CATE_ID; the category effect replaces it when it matches none of the
    // loaded categories.
    val selectedCateId = remember { mutableStateOf("") }

    // 收藏的专区作为虚拟分区；无收藏时不出现。
    val favTopics = remember(HupuPrefs.favoriteTopicsVersion) {
        // Keyed on the favorites version, so toggling a favorite in the topic overlay reloads this
        // list and with it hasFavorites and the star tint.
        HupuPrefs.loadFavoriteTopics()
    }
    // Decides whether the virtual favorites category exists at all: its chip, its place first in
    // the swipe order, and whether it is chosen by default.
    val hasFavorites = favTopics.isNotEmpty()

    // 当前打开的板块；为 null 时只显示板块列表。
    val activeTopic = remember { mutableStateOf<HupuTopicInfo?>(null) }
    // True while a SecondaryPage.enter for the topic overlay has not yet been balanced by an exit;
    // every exit path checks and clears it first, so exit runs at most once per enter.
    val topicEntered = remember { mutableStateOf(false) }
    // Setting this true starts the topic overlay's slide-out; openTopic and the closed callback
    // reset it to false.
    val topicClosing = remember { mutableStateOf(false) }
    // Feed state per "topic url#sort key", read by the overlay to decide between skeleton, retry
    // and list, and checked before a first load.
    val topicFeeds = remember { mutableStateMapOf<String, TopicFeedState>() }

    // 板块 tab 以板块 url 为 key 缓存，启动时读入持久化的 tab。
    val topicSortTabs = remember {
        // Sort tabs per topic url, seeded from the saved tabs so a topic opened again can show its
        // tabs before any network reply.
        mutableStateMapOf<String, List<SortTab>>().apply { putAll(HupuPrefs.loadTopicSortTabs()) }
    }
    // The feed key currently being refreshed; the pull-to-refresh indicator spins only on the feed
    // whose key equals it.
    val loadingTopicKey = remember { mutableStateOf<String?>(null) }
    // 当前板块展示的 tab 集合。
    val sortTabs = remember { mutableStateOf<List<SortTab>>(emptyList()) }

    // 当前板块的 tab 同步到展示用的 tab 集合；换到还没有 tab 的板块时清空，不留上一个板块的。
    LaunchedEffect(activeTopic.value?.url, activeTopic.value?.url?.let { topicSortTabs[it] }) {
        // The effect is keyed on both the url and that url's tab list, so it also reruns when tabs
        // for the open topic arrive after it was opened.
        val tabs = activeTopic.value?.url?.let { topicSortTabs[it] }
        sortTabs.value = tabs.orEmpty()
    }

    // Passed to the feed as refreshVersion and folded into the list's data signature, so the
    // signature changes whenever this is bumped.
    val topicReloadTick = remember { mutableIntStateOf(0) }
    // Null stands for the topic's own url as the sort key, so feed keys take the form "url#url"
    // until a tab is chosen.
    val selectedSort = remember { mutableStateOf<String?>(null) }

    // 拉板块列表，空则最多再试两次；所选分区不在列表中时改选收藏专区或首个板块。
    LaunchedEffect(reloadTick.intValue) {
        // Only the first load shows the skeleton; on a retry loading stays false, so the retry
        // view remains visible while the request runs.
        loading.value = reloadTick.intValue == 0
        // The boolean is true once any retry has happened, so retries call categories(true) and
        // the first load calls categories(false).
        var result = repo.categories(reloadTick.intValue > 0)
        var attempt = 0
        // Up to two further attempts on an empty result, waiting 600 ms and then 1200 ms, for at
        // most three calls in all.
        while (result.isEmpty() && attempt < 2) {
            attempt++
            delay(600L * attempt)
            result = repo.categories(reloadTick.intValue > 0)
        }
        // An empty final result leaves categories as they were, so a failed first load keeps it
        // null and ZoneContent shows the retry view.
        if (result.isNotEmpty()) {
            categories.value = result
            val cur = selectedCateId.value
            val curIsFav = cur == FAV_CATE_ID
            // A favorites selection is kept while favorites exist; any other id is kept only if
            // some loaded category has it. For example, with favorites and a stale id "x", the
            // selection becomes FAV_CATE_ID; without favorites it becomes the first category's id.
            if (!curIsFav || !hasFavorites) {
                if (result.none { it.cateId == selectedCateId.value }) {
                    // first() cannot throw here because result was checked non-empty above.
                    selectedCateId.value = if (hasFavorites) FAV_CATE_ID else result.first().cateId
                }
            }
        }
        // Cleared after success and failure alike, so a failed first load turns from skeleton into
        // the retry view.
        loading.value = false
    }

    // ── 帖子详情（随板块覆盖） ──────────────
    val openedThread = remember { mutableStateOf<HupuThread?>(null) }
    val threadEntered = remember { mutableStateOf(false) }
    val threadClosing = remember { mutableStateOf(false) }
    val threadLoading = remember { mutableStateOf(false) }
    val threadLoadingMore = remember { mutableStateOf(false) }
    // Fetches capture this counter and store their result only if it still holds the captured
    // value, so changing it discards every load already in flight.
    val threadSortSeq = remember { mutableIntStateOf(0) }
    // Thread details by tid; an entry is removed when the thread overlay finishes closing, so
    // opening that thread again goes through a full load.
    val detailsByTid = remember { mutableStateMapOf<String, HupuThreadDetail>() }
    // Expanded floor replies keyed by the parent reply's pid.
    val floorReplies = remember { mutableStateMapOf<String, HupuFloorReplies>() }
    // Per-pid loading flags; only keys whose value is true are passed to the overlay, so a flag
    // set back to false simply drops out.
    val floorLoading = remember { mutableStateMapOf<String, Boolean>() }
    val floorLoadingMore = remember { mutableStateMapOf<String, Boolean>() }

    // 已有详情时后台刷新并合并；没有时先读缓存秒开再刷新，缓存也没有则稍候直接拉取。
    // 帖子或排序在等待期间变了就丢弃结果。
    LaunchedEffect(openedThread.value?.tid) {
        // Keyed on the tid alone, so it runs once per opened thread and not when the details map
        // changes.
        val thread = openedThread.value ?: return@LaunchedEffect
        val tid = thread.tid
        val seq = threadSortSeq.intValue
        // With a detail already in memory the overlay shows it at once; a forced fetch then merges
        // into the old detail if the same thread is still open and the sort counter is unchanged.
        if (detailsByTid.containsKey(tid)) {
            val old = detailsByTid[tid]
            val fresh = repo.threadDetail(tid, true)
            if (fresh != null && openedThread.value?.tid == tid && seq == threadSortSeq.intValue) {
                detailsByTid[tid] = repo.mergeThreadDetail(old, fresh)
            }
            return@LaunchedEffect
        }
        // Nothing in memory yet, so the loading state shows until the cache or network answers.
        threadLoading.value = true
        // A cached copy is shown immediately, loading is turned off, and a forced network fetch is
        // then merged into whatever the map holds by then.
        val cached = repo.threadDetailCached(tid)
        if (cached != null && openedThread.value?.tid == tid && seq == threadSortSeq.intValue) {
            detailsByTid[tid] = cached
            threadLoading.value = false
            val fresh = repo.threadDetail(tid, true)
            if (fresh != null && openedThread.value?.tid == tid && seq == threadSortSeq.intValue) {
                detailsByTid[tid] = repo.mergeThreadDetail(detailsByTid[tid], fresh)
            }
            return@LaunchedEffect
        }
        // After a 300 ms pause the map is checked again; if an entry appeared in the meantime, no
        // fetch is made.
        delay(300L)
        if (detailsByTid.containsKey(tid)) return@LaunchedEffect
        val detail = repo.threadDetail(tid)
        // This store is guarded by the sort counter only, so the detail is kept under its tid even
        // if another thread was opened in the meantime.
        if (detail != null && seq == threadSortSeq.intValue) {
            detailsByTid[tid] = detail
        }
        // Loading is cleared only when the same thread is still open, so a newer thread's loading
        // state is left alone.
        if (openedThread.value?.tid == tid) {
            threadLoading.value = false
        }
    }

    // Coroutines launched through this scope are cancelled when ZonePage leaves composition.
    val scope = rememberCoroutineScope()
    // Null while categories are missing or when the favorites category is selected, since
    // FAV_CATE_ID belongs to no real category.
    val currentCate = categories.value?.firstOrNull { it.cateId == selectedCateId.value }
    val topic = activeTopic.value

    // 左右滑切换分区用的 id 顺序：收藏专区在前。
    val cateIds = remember(categories.value, hasFavorites) {
        buildList {
            if (hasFavorites) add(FAV_CATE_ID)
            categories.value?.forEach { add(it.cateId) }
        }
    }

    // 收藏清空后离开收藏专区，改选首个板块。
    LaunchedEffect(hasFavorites, categories.value) {
        // Runs when favorites or categories change; if the last favorite was removed while the
        // favorites category was selected, the first real category is chosen instead.
        if (!hasFavorites && selectedCateId.value == FAV_CATE_ID) {
            categories.value?.firstOrNull()?.let { selectedCateId.value = it.cateId }
        }
    }

    // Children drawn later sit above earlier ones: the zone content first, then the topic overlay,
    // then the thread overlay.
    Box(modifier.fillMaxSize()) {
        // A swipe in one direction selects the previous category id and in the other the next one,
        // with offsets -1 and +1.
        FrostedHeaderLayout(
            Modifier.fillMaxSize().tabSwipeSwitch(
                { swipeCate(cateIds, selectedCateId, -1) },
                { swipeCate(cateIds, selectedCateId, 1) },
            ),
            { ZoneHeader(hasFavorites, categories, selectedCateId) },
            { topPadding: Dp ->
                ZoneContent(
                    favTopics,
                    currentCate,
                    categories,
                    loading,
                    reloadTick,
                    selectedCateId,
                    topicSortTabs,
                    selectedSort,
                    topicClosing,
                    topicEntered,
                    activeTopic,
                    topPadding,
                )
            },
        )

        // The topic overlay exists in composition only while a topic is active; clearing
        // activeTopic removes it and runs the dispose block below.
        if (topic != null) {
            // If the overlay leaves composition without its exit-start callback having run, for
            // example when ZonePage itself is disposed, this still balances the earlier
            // SecondaryPage.enter.
            DisposableEffect(Unit) {
                onDispose {
                    if (topicEntered.value) {
                        topicEntered.value = false
                        SecondaryPage.exit()
                    }
                }
            }
            // Derived from favTopics, which reloads on every favorites version change, so the star
            // updates after a toggle.
            val isFavorite = favTopics.any { it.url == topic.url }
            TopicFeedOverlay(
                topic,
                isFavorite,
                {
                    // One toast text per toggle outcome: added, removed, or refused because the
                    // favorites limit of 50 is reached.
                    val message = when (HupuPrefs.toggleFavoriteTopic(topic)) {
                        HupuPrefs.FavoriteToggle.ADDED -> "已收藏「${topic.name}」"
                        HupuPrefs.FavoriteToggle.REMOVED -> "已取消收藏"
                        HupuPrefs.FavoriteToggle.LIMIT -> "收藏专区已达上限（50）"
                    }
                    HuzaiToast.show(message)
                },
                topicClosing.value,
                topicFeeds,
                topicSortTabs,
                sortTabs.value,
                loadingTopicKey.value,
                topicReloadTick.intValue,
                selectedSort.value,
                { it: String -> selectedSort.value = it },
                { closeTopic(topicClosing) },
                {
                    // Runs at the start of the slide-out, so the secondary page is exited before
                    // the animation ends; clearing the flag stops the dispose block from exiting a
                    // second time.
                    if (topicEntered.value) {
                        topicEntered.value = false
                        SecondaryPage.exit()
                    }
                },
                {
                    // Runs after the slide-out ends: resets the closing flag and the sort, then
                    // clears the topic, which takes the overlay out of composition.
                    topicClosing.value = false
                    selectedSort.value = null
                    activeTopic.value = null
                },
                { name: String, url: String? ->
                    selectTopicSort(topicFeeds, scope, repo, topicSortTabs, loadingTopicKey, selectedSort, name, url)
                },
                {
                    // The topic captured here is the one the overlay was composed with.
                    refreshTopic(topic, scope, selectedSort, repo, topicFeeds, topicSortTabs, loadingTopicKey, topicReloadTick)
                },
                { url: String, tabUrl: String?, page: Int ->
                    loadTopicPage(scope, topicFeeds, repo, url, tabUrl, page)
                },
                { thread: HupuThread ->
                    openThread(detailsByTid, threadClosing, threadEntered, openedThread, threadLoading, thread)
                },
            )
        }

        // Composed after the topic overlay, so a thread opened from a topic feed covers it.
        val thread = openedThread.value
        if (thread != null) {
            // Same balancing as for the topic overlay: an entered thread page is exited when the
            // overlay leaves composition.
            DisposableEffect(Unit) {
                onDispose {
                    if (threadEntered.value) {
                        threadEntered.value = false
                        SecondaryPage.exit()
                    }
                }
            }
            // The detail is looked up by tid on each recomposition, so any merge or reload stored
            // in detailsByTid is shown at once.
            ThreadDetailOverlay(
                thread.tid,
                thread.title,
                detailsByTid[thread.tid],
                threadLoading.value,
                threadLoadingMore.value,
                threadClosing.value,
                { closeThread(threadClosing) },
                {
                    // Exit-start callback for the thread overlay, using the same flag so enter and
                    // exit stay balanced.
                    if (threadEntered.value) {
                        threadEntered.value = false
                        SecondaryPage.exit()
                    }
                },
                { onThreadClosed(detailsByTid, thread, threadClosing, openedThread) },
                { refreshThread(scope, threadSortSeq, detailsByTid, thread, repo, threadLoading, openedThread) },
                { loadMoreReplies(detailsByTid, thread, repo, scope, threadLoadingMore, threadSortSeq, openedThread) },
                { page: Int ->
                    jumpToPage(detailsByTid, thread, scope, threadLoadingMore, threadSortSeq, repo, openedThread, page)
                },
                null,
                null,
                { flag: Boolean ->
                    switchReplySort(detailsByTid, thread, scope, threadSortSeq, repo, openedThread, flag)
                },
                null,
                floorReplies,
                floorLoading.filter { it.value }.keys,
                floorLoadingMore.filter { it.value }.keys,
                { r: HupuReply -> openFloor(floorReplies, floorLoading, scope, repo, thread.tid, r) },
                { pid: String, fr: HupuFloorReplies ->
                    loadFloorMore(floorLoadingMore, scope, repo, floorReplies, thread.tid, pid, fr)
                },
            )
        }
    }
}

/**
 * Read and write helpers around the page's state holders; each only returns or assigns the
 * holder's value.
 */
private fun categoriesOf(state: MutableState<List<HupuCategory>?>): List<HupuCategory>? = state.value

private fun isCategoryLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setCategoryLoading(state: MutableState<Boolean>, enabled: Boolean) { state.value = enabled }

private fun tabIndexOf(state: MutableIntState): Int = state.intValue

private fun selectedCate(state: MutableState<String>): String = state.value

private fun topicInfoOf(state: MutableState<HupuTopicInfo?>): HupuTopicInfo? = state.value

internal fun isTopicPageOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setTopicPageOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun isTopicClosing(state: MutableState<Boolean>): Boolean = state.value

private fun setTopicClosing(state: MutableState<Boolean>, closing: Boolean) { state.value = closing }

private fun selectedSort(state: MutableState<String>): String = state.value

private fun sortTabsOf(state: MutableState<List<SortTab>>): List<SortTab> = state.value

internal fun scrollIndex(state: MutableIntState): Int = state.intValue

internal fun selectedSortKey(state: MutableState<String>): String = state.value

/**
 * Opens the topic overlay: picks the initial sort key, clears any closing state, enters the
 * secondary page once, and sets the topic that makes the overlay appear.
 */
internal fun openTopic(
    topicSortTabs: SnapshotStateMap<String, List<SortTab>>,
    sortKeyState: MutableState<String?>,
    topicClosingState: MutableState<Boolean>,
    topicPageOpenState: MutableState<Boolean>,
    topicInfoState: MutableState<HupuTopicInfo?>,
    info: HupuTopicInfo,
) {
    // The key comes from the topic's saved tabs and the saved default sort title; with no saved
    // tabs an empty list is passed, and a null result means the topic url itself is the sort key.
    setSelectedSortKey(sortKeyState, pickTopicSortKey(topicSortTabs[info.url] ?: emptyList(), HupuPrefs.loadDefaultTopicSortTitle()))
    setTopicClosing(topicClosingState, false)
    // Enter runs only when not already entered, so opening a topic while another is open or still
    // closing does not add an unbalanced enter.
    if (!isTopicPageOpen(topicPageOpenState)) { setTopicPageOpen(topicPageOpenState, true); SecondaryPage.enter() }
    setTopicInfo(topicInfoState, info)
}

/**
 * Only flags closing; the overlay's effect plays the slide-out and its closed callback then clears
 * the topic.
 */
private fun closeTopic(topicClosingState: MutableState<Boolean>) { setTopicClosing(topicClosingState, true) }

internal fun selectedThreadOf(state: MutableState<HupuThread?>): HupuThread? = state.value

internal fun isThreadPageOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setThreadPageOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun isThreadClosing(state: MutableState<Boolean>): Boolean = state.value

private fun setThreadClosing(state: MutableState<Boolean>, closing: Boolean) { state.value = closing }

private fun isThreadLoading(state: MutableState<Boolean>): Boolean = state.value

private fun isCollapsed(state: MutableState<Boolean>): Boolean = state.value

internal fun setCollapsed(state: MutableState<Boolean>, collapsed: Boolean) { state.value = collapsed }

internal fun scrollOffset(state: MutableIntState): Int = state.intValue

/**
 * Opens the thread overlay: records a history entry, clears closing, enters the secondary page
 * once, sets the thread, and sets the loading flag from the detail cache.
 */
internal fun openThread(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadClosingState: MutableState<Boolean>,
    threadPageOpenState: MutableState<Boolean>,
    threadState: MutableState<HupuThread?>,
    threadLoadingState: MutableState<Boolean>,
    thread: HupuThread,
) {
    // The history entry is stamped with the current wall-clock time in milliseconds and uses an
    // empty topic name when the thread has no topic.
    HupuPrefs.addHistory(HupuHistoryEntry(
        thread.tid, thread.title, thread.topic?.name.orEmpty(),
        thread.lights, thread.replies, thread.read,
        System.currentTimeMillis(),
    ))
    // Clearing closing first means a thread opened during a close is shown instead of being
    // dismissed.
    setThreadClosing(threadClosingState, false)
    // As with topics, enter runs only when the page is not already entered, keeping enter and exit
    // balanced.
    if (!isThreadPageOpen(threadPageOpenState)) { setThreadPageOpen(threadPageOpenState, true); SecondaryPage.enter() }
    setSelectedThread(threadState, thread)
    // The thread shows as loading when no detail is cached for its tid yet. This is read before any
    // detail for it is loaded.
    setThreadLoading(threadLoadingState, !threadDetails.containsKey(thread.tid))
}

/**
 * Only flags closing; onThreadClosed does the clearing once the overlay reports that it has
 * closed.
 */
internal fun closeThread(threadClosingState: MutableState<Boolean>) { setThreadClosing(threadClosingState, true) }

/**
 * Expands a reply's floor: returns at once if replies for that pid are loaded, otherwise sets the
 * pid's loading flag and fetches in the background.
 */
internal fun openFloor(
    floorReplies: SnapshotStateMap<String, HupuFloorReplies>,
    floorLoading: SnapshotStateMap<String, Boolean>,
    scope: CoroutineScope,
    repo: HupuRepository,
    tid: String,
    reply: HupuReply,
) {
    if (floorReplies.containsKey(reply.pid)) return
    floorLoading[reply.pid] = true
    scope.launch {
        // After a 300 ms pause the map is checked again, and if the floor was filled meanwhile the
        // flag is cleared without a fetch.
        delay(300L)
        if (floorReplies.containsKey(reply.pid)) { floorLoading[reply.pid] = false; return@launch }
        val floor = repo.floorReplies(tid, reply)
        // A null result stores nothing, so a later tap on the same reply fetches again; the
        // loading flag is cleared in every case.
        if (floor != null) floorReplies[reply.pid] = floor
        floorLoading[reply.pid] = false
    }
}

/**
 * Appends the next page of a floor's sub-replies; returns without work while a load for that floor
 * runs or when the floor reports no more.
 */
internal fun loadFloorMore(
    floorLoadingMore: SnapshotStateMap<String, Boolean>,
    scope: CoroutineScope,
    repo: HupuRepository,
    floorReplies: SnapshotStateMap<String, HupuFloorReplies>,
    tid: String,
    floorPid: String,
    state: HupuFloorReplies,
) {
    if (floorLoadingMore[floorPid] == true || !state.hasMore) return
    // 取最后一条一级回复的 pid 作为分页锚点
    val lastFloorPid = state.subReplies.lastOrNull { it.depth == 0 }?.pid ?: return
    // Set before launch, so a second call before the fetch ends hits the guard above.
    floorLoadingMore[floorPid] = true
    scope.launch {
        // The request carries only the floor's pid plus the anchor pid of the last top-level
        // sub-reply.
        val more = repo.floorReplies(tid, HupuReply(pid = floorPid), lastFloorPid)
        val current = floorReplies[floorPid]
        // If the floor entry disappeared during the fetch, nothing is merged and only the flag is
        // cleared.
        if (more != null && current != null) {
            // distinctBy keeps the first copy, so existing entries win: current [a, b] plus
            // fetched [b, c] gives [a, b, c]; hasMore is taken from the new page.
            val merged = (current.subReplies + more.subReplies).distinctBy { it.pid }
            floorReplies[floorPid] = current.copy(subReplies = merged, hasMore = more.hasMore)
        }
        floorLoadingMore[floorPid] = false
    }
}

/**
 * Moves the selection by offset through the ordered ids. With ids [fav, A, B]: selected A and
 * offset -1 gives fav; selected fav and offset -1 gives index -1, outside the list, so nothing
 * changes.
 */
private fun swipeCate(allCates: List<String>, selectedCateState: MutableState<String>, offset: Int) {
    val idx = allCates.indexOf(selectedCate(selectedCateState))
    // 当前分类不在列表中时不切换
    if (idx < 0) return
    val newIdx = idx + offset
    if (newIdx in allCates.indices) setSelectedCate(selectedCateState, allCates[newIdx])
}

/**
 * The title is always shown; the chip bar appears only once categories are loaded and non-empty,
 * and the favorites chip only when showFavorites is true.
 */
@Composable
private fun ZoneHeader(
    showFavorites: Boolean,
    categoriesState: MutableState<List<HupuCategory>?>,
    selectedCateState: MutableState<String>,
) {
    PageHeader("专区")
    val cates = categoriesOf(categoriesState)
    if (!cates.isNullOrEmpty()) {
        CateBar(
            cates,
            selectedCate(selectedCateState),
            { setSelectedCate(selectedCateState, it) },
            showFavorites,
            // 切换到收藏的专区
            { setSelectedCate(selectedCateState, FAV_CATE_ID) },
        )
    }
}

// Full-screen topic feed that slides in from the right; predictive back drags it out again.
@Composable
private fun TopicFeedOverlay(
    topic: HupuTopicInfo,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    closing: Boolean,
    feedStates: Map<String, TopicFeedState>,
    topicSorts: Map<String, List<SortTab>>,
    fallbackSorts: List<SortTab>,
    loadingTopicKey: String?,
    refreshVersion: Int,
    selectedSort: String?,
    onSelectSort: (String) -> Unit,
    onBack: () -> Unit,
    onExitStart: () -> Unit = {},
    onClosed: () -> Unit,
    onFirstLoad: (String, String?) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: (String, String?, Int) -> Unit,
    onOpenThread: (HupuThread) -> Unit,
) {
    // 0 means fully off-screen to the right and 1 fully shown; the box is shifted by (1 - slide)
    // times its width, so 0.25 leaves it three quarters off-screen.
    val slide = remember { Animatable(0f) }
    var searching by remember { mutableStateOf(false) }
    var posting by remember { mutableStateOf(false) }
    // Restarts whenever closing flips. On close it calls the exit-start callback, slides out over
    // 280 ms and then reports closed; on open it slides in over 280 ms.
    LaunchedEffect(closing) {
        if (closing) {
            onExitStart()
            slide.animateTo(0f, tween(280))
            onClosed()
        } else {
            // Snapping to 0 first makes every opening start from fully off-screen, even when a
            // slide-out was cut short by reopening.
            slide.snapTo(0f)
            slide.animateTo(1f, tween(280))
        }
    }
    // While already closing, back gesture events are drained without moving the overlay, leaving
    // the running slide-out in control.
    PredictiveBackHandler(enabled = true) { progress ->
        if (closing) {
            progress.collect { }
        } else {
            try {
                // Gesture progress maps inversely to slide, so dragging 30 percent of the way
                // gives slide 0.7.
                progress.collect { event ->
                    slide.snapTo((1f - event.progress).coerceIn(0f, 1f))
                }
                // Once the gesture completes, the rest of the slide-out takes 120 ms, and onBack
                // then sets closing, whose effect finishes the close and reports closed.
                slide.animateTo(0f, tween(120))
                onBack()
            } catch (cancellation: CancellationException) {
                withContext(NonCancellable) {
                    slide.animateTo(1f, tween(120))
                }
                throw cancellation
            }
        }
    }
    // Same key rule as elsewhere: for topic url "u", no sort gives "u#u" and sort "s" gives "u#s".
    val feedKey = topic.url + "#" + (selectedSort ?: topic.url)
    val state = feedStates[feedKey]
    val topicSortList = topicSorts[topic.url]
    val sorts = topicSortList.orEmpty()
    // -1 when the selected key is not among the topic's own tabs, which turns swiping between
    // sorts off.
    val currentIndex = sorts.indexOfFirst { it.url == (selectedSort ?: topic.url) }
    // Swiping needs at least two tabs, a known current tab, and no close in progress.
    val canSwipeSort = sorts.size > 1 && currentIndex >= 0 && !closing

    // zIndex 2 lifts the overlay above the zone content, and the opaque background hides what lies
    // beneath.
    Box(
        Modifier
            .fillMaxSize()
            .zIndex(2f)
            .graphicsLayer { translationX = (1f - slide.value) * size.width }
            .background(MaterialTheme.colorScheme.background)
            .tapGuard(),
    ) {
        FrostedHeaderLayout(
            Modifier.fillMaxSize(),
            {
                Column(Modifier.fillMaxWidth().statusBarsPadding()) {
                    // The top bar's post and search actions only raise local flags; the pages they
                    // open are composed further down.
                    topicFeedOverlayTopBar(topic, onBack, topicSortList, fallbackSorts, selectedSort, onSelectSort, isFavorite, onToggleFavorite, { posting = true }) {
                        searching = true
                    }
                }
            },
            { headerHeight ->
                topicFeedOverlayBody(
                    canSwipeSort, currentIndex, sorts, onSelectSort, selectedSort ?: topic.url, topic,
                    mutableMapOf(), "", onRefresh,
                    { sortKey -> topicFeedOverlayContent(topic, feedStates, loadingTopicKey, onRefresh, headerHeight, onLoadMore, refreshVersion, onOpenThread, sortKey) },
                    currentIndex, { it?.let(onSelectSort) }, headerHeight,
                )
            },
        )
    }
    // Composed only while searching; closing it clears the flag, and a chosen thread opens through
    // the same thread callback.
    if (searching) SearchPage(topic.topicId, { searching = false }, onOpenThread)
    // After a post the page closes, the feed refreshes, and the new thread opens in the thread
    // overlay.
    if (posting) PostTopicPage(topic, { posting = false }) { posting = false; onRefresh(); onOpenThread(it) }
    // First load runs only when the key has no feed state yet, so switching back to a sort already
    // loaded reuses its cached feed without a request.
    LaunchedEffect(topic.url, selectedSort) {
        val key = topic.url + "#" + (selectedSort ?: topic.url)
        if (!feedStates.containsKey(key)) onFirstLoad(topic.url, selectedSort)
    }
}

// Feed content for one topic and selected category, keyed as "<topic url>#<category or topic url>".
@Composable
private fun topicFeedOverlayContent(
    info: HupuTopicInfo,
    feeds: Map<String, TopicFeedState>,
    refreshingKey: String?,
    onRefresh: () -> Unit,
    topPadding: Dp,
    onLoadMore: (String, String?, Int) -> Unit,
    refreshVersion: Int,
    onOpenThread: (HupuThread) -> Unit,
    sel: String?,
) {
    // Built the same way as in TopicFeedOverlay, so this looks up the state the first-load and
    // refresh paths stored.
    val feedKey = info.url + "#" + (sel ?: info.url)
    val feed = feeds[feedKey]
        val pullState = rememberPullToRefreshState()
        // Shows the refresh spinner only when the key being refreshed is this feed's key, so a
        // refresh of another sort does not spin here.
        PullToRefreshBox(
          isRefreshing = refreshingKey == feedKey,
          onRefresh = onRefresh,
          state = pullState,
          modifier = Modifier.fillMaxSize(),
          indicator = { PullToRefreshDefaults.Indicator(state = pullState, isRefreshing = refreshingKey == feedKey, modifier = Modifier.align(Alignment.TopCenter).padding(top = topPadding)) },
        ) {
          // No state yet shows skeleton cards, a loaded but empty feed shows the retry view that
          // refreshes, and otherwise the thread list.
          when {
            // Skeleton cards until the first load stores state for this key.
            feed == null -> SkeletonFeedCards(topPadding)
            // A feed that loaded without threads offers a retry that refreshes.
            feed.threads.isEmpty() -> ErrorRetry { onRefresh() }
            else -> FeedList(
              threads = feed.threads, hasImage = true,
              hasMore = feed.page < feed.totalPages, loadingMore = feed.loadingMore,
              onLoadMore = { onLoadMore(info.url, sel, feed.page) },
              dataSig = "$feedKey-$refreshVersion", headerPadding = topPadding, onClickThread = onOpenThread,
            )
          }
        }
}

/** 专区信息流区域：可左右滑动切换排序，内容随排序交叉淡入切换 */
@Composable
private fun topicFeedOverlayBody(
    canSwitchSortBy: Boolean,
    selectedSortIdx: Int,
    sortTabs: List<SortTab>,
    onSelectSort: (String) -> Unit,
    selectedSortUrl: String,
    info: HupuTopicInfo,
    tabScrolls: MutableMap<String, LazyListState>,
    emptyHint: String,
    onRefresh: () -> Unit,
    feedContent: @Composable (String) -> Unit,
    position: Int,
    onSortChange: (String?) -> Unit,
    topInset: Dp,
) {
    // The swipe modifier is attached only when switching is allowed; otherwise the plain Modifier
    // leaves gestures to the children.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (canSwitchSortBy) {
                    Modifier.tabSwipeSwitch(
                        onPrevious = { topicFeedOverlaySwitchSortBy(canSwitchSortBy, selectedSortIdx, sortTabs, onSelectSort, -1) },
                        onNext = { topicFeedOverlaySwitchSortBy(canSwitchSortBy, selectedSortIdx, sortTabs, onSelectSort, 1) },
                    )
                } else {
                    Modifier
                },
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on the sort url, so changing sort fades the old feed out and the new one in over
        // 180 ms, both composed during the fade.
        Crossfade(
            targetState = selectedSortUrl,
            animationSpec = tween(durationMillis = 180),
            label = "zoneFeedSwitch",
        ) { sortKey ->
            topicFeedOverlayCrossfadeContent(
                info,
                tabScrolls,
                emptyHint,
                onRefresh,
                topInset,
                feedContent,
                position,
                onSortChange,
                sortKey,
            )
        }
    }
}

/** 交叉淡入中一种排序的内容：[feedContent] 按 [sortKey] 画出该排序的信息流；其余参数此处不用。 */
@Suppress("UNUSED_PARAMETER")
@Composable
private fun topicFeedOverlayCrossfadeContent(
    info: HupuTopicInfo,
    tabScrolls: MutableMap<String, LazyListState>,
    emptyHint: String,
    onRefresh: () -> Unit,
    topInset: Dp,
    feedContent: @Composable (String) -> Unit,
    position: Int,
    onSortChange: (String?) -> Unit,
    sortKey: String,
) {
    // Only the sort key is used; the other parameters pass through unused.
    feedContent(sortKey)
}

@Composable
private fun CateBar(categories: List<HupuCategory>, selected: String, onSelect: (String) -> Unit, showFavorites: Boolean = false, onSelectFavorites: () -> Unit = {}) {
  // Chip ids are listed in the same order cateBarRow emits items, favorites first when shown, so
  // an id's index here is its index in the row.
  val barState = rememberLazyListState()
    val chipIds = if (showFavorites) listOf(FAV_CATE_ID) + categories.map { it.cateId } else categories.map { it.cateId }
    val selIdx = chipIds.indexOf(selected)
    // Scroll the selected chip to the center of the bar
    LaunchedEffect(selected, showFavorites) {
      // Recentres the bar whenever the selection or the favorites chip's presence changes; an id
      // not in the bar gives -1 and no scroll.
      if (selIdx >= 0) barState.animateChipCenterTo(selIdx)
    }
    LazyRow(
      Modifier.fillMaxWidth().chipBarClip().padding(bottom = 10.dp),
      state = barState,
      horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        cateBarRow(showFavorites, categories, selected, onSelectFavorites, onSelect)
    }
}

/** 收藏专区作为第一个标签，其后为各分类。 */
private fun LazyListScope.cateBarRow(
    showFav: Boolean,
    categories: List<HupuCategory>,
    selected: String,
    onFavClick: () -> Unit,
    onSelect: (String) -> Unit,
) {
    // The favorites chip uses FAV_CATE_ID both as its item key and as its selected id.
    if (showFav) {
        item(key = FAV_CATE_ID) {
            Chip("收藏专区", null, HupuIcons.starRate, selected == FAV_CATE_ID, onFavClick)
        }
    }
    // Items are keyed by cateId, so chips keep their identity when the category list reloads.
    items(categories.size, key = { categories[it].cateId }) { i ->
        val c = categories[i]
        Chip(c.name, null, HupuIcons.spa, c.cateId == selected) { onSelect(c.cateId) }
    }
}

/** 话题格子：圆形logo + 名称 + 热度。 */
@Composable
internal fun TopicCell(info: HupuTopicInfo, onClick: () -> Unit) {
    // The whole cell is clickable, and clipping before the click keeps the ripple inside the
    // rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The logo passes through normalizeCover before loading and is cropped into a 56 dp
        // circle.
        AsyncImage(
            model = normalizeCover(info.logo),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(56.dp).clip(CircleShape))
        Spacer(Modifier.height(8.dp))
        Text(info.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
            fontSize = 13.sp, fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center)
        // The heat line appears only when hotText has non-blank text.
        if (info.hotText.isNotBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(info.hotText + " 热度", fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/* ZonePage 中各状态的 setter。 */
private fun setCategories(s: MutableState<List<HupuCategory>>, v: List<HupuCategory>) { s.value = v }
private fun setSelectedIndex(s: MutableIntState, v: Int) { s.intValue = v }
private fun setSelectedCate(s: MutableState<String>, v: String) { s.value = v }
private fun setTopicInfo(s: MutableState<HupuTopicInfo?>, v: HupuTopicInfo) { s.value = v }
private fun setKeyword(s: MutableState<String>, v: String) { s.value = v }
private fun setSortTabs(s: MutableState<List<SortTab>>, v: List<SortTab>) { s.value = v }
private fun setSortIndex(s: MutableIntState, v: Int) { s.intValue = v }
private fun setSortKey(s: MutableState<String>, v: String) { s.value = v }
private fun setThread(s: MutableState<HupuThread?>, v: HupuThread) { s.value = v }
private fun setPageIndex(s: MutableIntState, v: Int) { s.intValue = v }

@Composable
private fun ZoneContent(
    topics: List<HupuTopicInfo>,
    category: HupuCategory?,
    categoriesState: MutableState<List<HupuCategory>?>,
    loadingState: MutableState<Boolean>,
    retryCount: MutableIntState,
    selectedCateState: MutableState<String>,
    topicSortTabs: SnapshotStateMap<String, List<SortTab>>,
    selectedSort: MutableState<String?>,
    overlayClosing: MutableState<Boolean>,
    topicEntered: MutableState<Boolean>,
    openedTopic: MutableState<HupuTopicInfo?>,
    topInset: androidx.compose.ui.unit.Dp
) {
    // The branch order matters: missing data is handled before the favorites and category grids.
    val categories = categoriesOf(categoriesState)
    val isLoading = isCategoryLoading(loadingState)
    val selectedTab = selectedCate(selectedCateState)
    when {
        // 初始加载中
        categories == null && isLoading -> SkeletonFeedCards(topInset = topInset)
        // 加载失败
        categories == null -> ErrorRetry { retryCount.intValue++ }
        // 空数据
        categories.isEmpty() -> ErrorRetry { retryCount.intValue++ }
        // 收藏子 tab 内容
        selectedTab == FAV_CATE_ID -> {
            // Favorites selected but none saved: a centered notice replaces the grid and the
            // composable returns early.
            if (topics.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("还没有收藏专区", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
                return
            }
            // Three equal columns, with top padding from the frosted header and 140 dp at the
            // bottom.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(start = 16.dp, top = topInset, end = 16.dp, bottom = 140.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keys join topicId and url, so two topics sharing one of them still get distinct
                // keys.
                items(topics.size, key = { topics[it].topicId + topics[it].url }) { index ->
                    TopicCell(topics[index], remember(topics[index]) {
                        ZonePageOpenTopicAction(topics[index], topicSortTabs, selectedSort, overlayClosing, topicEntered, openedTopic)
                    })
                }
            }
        }
        else -> {
            // A category missing from the list is treated like one with no topics.
            val displayedTopics = category?.topics ?: emptyList()
            if (displayedTopics.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("该分类暂无版块", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
                return
            }
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier.fillMaxSize(),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(start = 16.dp, top = topInset, end = 16.dp, bottom = 140.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                items(displayedTopics.size, key = { displayedTopics[it].topicId + displayedTopics[it].url }) { index ->
                    TopicCell(displayedTopics[index], remember(displayedTopics[index]) {
                        ZonePageOpenTopicAction(displayedTopics[index], topicSortTabs, selectedSort, overlayClosing, topicEntered, openedTopic)
                    })
                }
            }
        }
    }
}

/**
 * Runs after the thread overlay has closed: clears closing and the active thread, which removes
 * the overlay, then drops the tid's detail so a later open loads it again.
 */
internal fun onThreadClosed(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    threadClosing: MutableState<Boolean>,
    activeThread: MutableState<HupuThread?>
) {
    threadClosing.value = false
    activeThread.value = null
    threadDetails.remove(thread.tid)
}

/** 按 delta 切换到相邻排序 Tab，到达两端时不再切换 */
private fun topicFeedOverlaySwitchSortBy(
    enabled: Boolean,
    currentIndex: Int,
    tabs: List<SortTab>,
    onSelect: (String) -> Unit,
    delta: Int,
) {
    // Steps by delta through the tabs, clamped to both ends. At index 0 with delta -1 the clamp
    // gives 0 again, so nothing is selected.
    if (!enabled) return
    val nextIndex = (currentIndex + delta).coerceIn(0, tabs.lastIndex)
    if (nextIndex != currentIndex) {
        onSelect(tabs[nextIndex].url)
    }
}


/** 专区信息流顶栏：返回 + 标题 + 热度 + 收藏，下方为排序栏 */
@Composable
private fun topicFeedOverlayTopBar(
    info: HupuTopicInfo,
    onBack: () -> Unit,
    tabs: List<SortTab>?,
    fallbackTabs: List<SortTab>,
    selectedUrl: String?,
    onSortChange: (String) -> Unit,
    isFavorite: Boolean,
    onFavoriteClick: () -> Unit,
    onPost: () -> Unit,
    onSearch: () -> Unit,
) {
    // The subtitle shows only when hotText is not blank; the star is tinted with the primary color
    // while the topic is a favorite.
    CenteredTopBar(
        title = info.name,
        onBack = onBack,
        subtitle = info.hotText.takeIf { it.isNotBlank() }?.let { "${it}热度" },
        actions = {
            LiquidIconButton(icon = HupuIcons.edit, contentDescription = "发帖", onClick = onPost)
            LiquidIconButton(icon = HupuIcons.searchOutlined, contentDescription = "专区内搜索", onClick = onSearch)
            LiquidIconButton(
                icon = HupuIcons.starRate,
                contentDescription = if (isFavorite) "取消收藏" else "收藏专区",
                onClick = onFavoriteClick,
                tint = if (isFavorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
    )
    // 空列表视为没有专区自带的排序
    val activeTabs = tabs?.takeIf { it.isNotEmpty() }
    // Falls back to the shared tab list when the topic has no tabs of its own.
    val effectiveTabs = activeTabs ?: fallbackTabs
    if (effectiveTabs.isNotEmpty()) {
        // With the topic's own tabs the selection is the chosen sort or the topic url; with
        // fallback tabs it is the preferred default, else the first tab's url, else an empty key.
        val selected = if (activeTabs != null) {
            selectedUrl ?: info.url
        } else {
            pickTopicSortKey(
                tabs = effectiveTabs,
                preferredDefaultTitle = HupuPrefs.loadDefaultTopicSortTitle(),
            ) ?: effectiveTabs.firstOrNull()?.url.orEmpty()
        }
        // Taps on fallback tabs are ignored; only the topic's own tabs change the sort.
        SortBar(
            tabs = effectiveTabs,
            selectedKey = selected,
            onSelect = { key -> if (activeTabs != null) onSortChange(key) },
        )
    } else {
        // With no tabs, a spacer of the sort bar's height keeps the header the same height either
        // way.
        Spacer(Modifier.height(SORT_BAR_TOTAL_HEIGHT))
    }
}

private fun setSelectedSortKey(s: MutableState<String?>, v: String?) { s.value = v }
private fun setSelectedThread(s: MutableState<HupuThread?>, v: HupuThread) { s.value = v }

/** 首次打开专区某排序：拉首屏并记录排序 tab（[loadTopicFeed]）。 */
private fun selectTopicSort(
    feedStates: SnapshotStateMap<String, TopicFeedState>,
    scope: CoroutineScope,
    repo: HupuRepository,
    topicSorts: SnapshotStateMap<String, List<SortTab>>,
    loadingTopicKey: MutableState<String?>,
    selectedSort: MutableState<String?>,
    topicUrl: String,
    sort: String?,
) {
    // The feed key uses the same "url#sort" rule, with the topic url standing in for a null sort.
    scope.launch { loadTopicFeed("$topicUrl#${sort ?: topicUrl}", repo, sort, topicUrl, topicSorts, feedStates, loadingTopicKey, selectedSort) }
}

/** 下拉刷新当前专区与排序（[refreshTopicFeed]）。 */
private fun refreshTopic(
    topic: HupuTopicInfo,
    scope: CoroutineScope,
    selectedSort: MutableState<String?>,
    repo: HupuRepository,
    feedStates: SnapshotStateMap<String, TopicFeedState>,
    topicSorts: SnapshotStateMap<String, List<SortTab>>,
    loadingTopicKey: MutableState<String?>,
    refreshVersion: MutableIntState,
) {
    // The sort is read before launching, so the refresh targets the sort selected when it was
    // requested.
    val sort = selectedSort.value
    scope.launch { refreshTopicFeed("${topic.url}#${sort ?: topic.url}", repo, sort, topic.url, feedStates, topicSorts, loadingTopicKey, refreshVersion) }
}

/** 专区信息流续页（[zonePageLoadMoreTopicFeed]）。 */
private fun loadTopicPage(
    scope: CoroutineScope,
    feedStates: SnapshotStateMap<String, TopicFeedState>,
    repo: HupuRepository,
    url: String,
    sort: String?,
    @Suppress("UNUSED_PARAMETER") page: Int,
) {
    // The page argument is not passed on; only the url and sort reach the load.
    scope.launch { zonePageLoadMoreTopicFeed(url, sort, feedStates, repo) }
}

/** 打开的帖子续页（[loadNextThreadReplies]）：已在加载或没有下一页时不请求。 */
@JvmName("loadMoreOpenedThreadReplies") // 与下面按页码续页的 loadMoreReplies 擦除后同签名
internal fun loadMoreReplies(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    repo: HupuRepository,
    scope: CoroutineScope,
    threadLoadingMore: MutableState<Boolean>,
    threadSortSeq: MutableIntState,
    openedThread: MutableState<HupuThread?>,
) {
    // Reads the current detail and returns when none exists, when a load is already running, or
    // when the repository reports no more replies.
    val cur = threadDetails[thread.tid] ?: return
    if (threadLoadingMore.value || !repo.hasMoreReplies(cur)) return
    // Captured before launch so the load can tell whether the sort changed while it ran.
    val seq = threadSortSeq.intValue
    scope.launch { loadNextThreadReplies(repo, thread, cur, seq, threadDetails, threadLoadingMore, threadSortSeq, openedThread) }
}

/**
 * Keyed like the feed maps; when the key is already present, no request is made.
 */
private fun loadTopicIfAbsent(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    scope: CoroutineScope,
    repository: HupuRepository,
    threadCache: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    selectedFilter: MutableState<String?>,
    topicUrl: String,
    filterTabId: String?
) {
    val key = "$topicUrl#${filterTabId ?: topicUrl}"
    if (threadDetails.containsKey(key)) return
    scope.launch {
        fetchTopicFirstPage(key = key, repository = repository, filterTabId = filterTabId, topicUrl = topicUrl, threadCache = threadCache, threadDetails = threadDetails, isLoadingReplies = isLoadingReplies, selectedFilter = selectedFilter)
    }
}

private fun loadTopicDetails(
    topic: HupuTopicInfo,
    scope: CoroutineScope,
    selectedFilter: MutableState<String?>,
    repository: HupuRepository,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadCache: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
) {
    // The filter is read once, so the key and the request both use the value current at call time.
    val filterKey = selectedFilter.value
    val key = "${topic.url}#${filterKey ?: topic.url}"
    scope.launch {
        fetchTopicThreads(
            key = key,
            repository = repository,
            selectedFilter = filterKey,
            topicUrl = topic.url,
            threadCache = threadCache,
            threadDetails = threadDetails,
            isLoadingReplies = isLoadingReplies,
            page = page,
        )
    }
}

private fun loadCategoryPage(
    scope: CoroutineScope,
    cachedCategoryPages: SnapshotStateMap<String, HupuThreadDetail>,
    repository: HupuRepository,
    categoryId: String,
    filterTabId: String?,
    page: Int,
) {
    // Fetches the first feed page for a category id into the given map.
    scope.launch {
        fetchCategoryPage(key = categoryId, filterTabId = filterTabId, cachedCategoryPages = cachedCategoryPages, repository = repository)
    }
}


private fun loadReplies(
    scope: CoroutineScope,
    page: MutableIntState,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    repository: HupuRepository,
    isLoadingReplies: MutableState<Boolean>,
    descReplies: MutableState<Boolean>,
) {
    // The page number is read before launching, so the request uses the value current at call
    // time.
    val pageValue = page.intValue
    scope.launch {
        fetchReplies(
            threadDetails = threadDetails,
            thread = thread,
            repository = repository,
            pageValue = pageValue,
            isLoadingReplies = isLoadingReplies,
            page = page,
            descReplies = descReplies
        )
    }
}

private fun loadMoreReplies(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
                    thread: HupuThread,
    repository: HupuRepository,
    scope: CoroutineScope,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
    descReplies: MutableState<Boolean>,
) {
    // Returns when no detail exists, a load is running, or the repository reports no further
    // replies.
    val detail = threadDetails[thread.tid] ?: return
    if (isLoadingReplies.value || !repository.hasMoreReplies(detail)) return
    val pageValue = page.intValue
    scope.launch {
        fetchMoreReplies(
            repository = repository,
            thread = thread,
            detail = detail,
            pageValue = pageValue,
            threadDetails = threadDetails,
            isLoadingReplies = isLoadingReplies,
            page = page,
            descReplies = descReplies
        )
    }
}

private fun loadNextReplyPage(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    scope: CoroutineScope,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
    repository: HupuRepository,
    descReplies: MutableState<Boolean>,
    currentPage: Int
) {
    // The target page is the counter's current value, while currentPage is kept so a failed jump
    // can roll back to it.
    val detail = threadDetails[thread.tid] ?: return
    if (isLoadingReplies.value) return
    val targetPage = page.intValue
    scope.launch {
        refreshReplies(
            repository = repository,
            thread = thread,
            detail = detail,
            currentPage = currentPage,
            targetPage = targetPage,
            threadDetails = threadDetails,
            isLoadingReplies = isLoadingReplies,
            page = page,
            descReplies = descReplies
        )
    }
}

private fun refreshThreadDetail(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    scope: CoroutineScope,
    page: MutableIntState,
    repository: HupuRepository,
    isLoadingReplies: MutableState<Boolean>,
    reverse: Boolean,
) {
    // The counter is bumped first and the bumped value is the page requested; nothing is fetched
    // when no detail exists or it already has the requested direction.
    page.intValue = page.intValue + 1
    val pageValue = page.intValue
    val detail = threadDetails[thread.tid] ?: return
    if (detail.descReplies == reverse) return
    scope.launch {
        fetchDescReplies(
            repository = repository,
            thread = thread,
            detail = detail,
            reverse = reverse,
            pageValue = pageValue,
            threadDetails = threadDetails,
            isLoadingReplies = isLoadingReplies,
            page = page
        )
    }
}

/**
 * 专区信息流一页记成的条目：thread 为该页首帖，page / totalPages 为信息流的页码；
 * 该页各帖以只含列表信息的详情按 tid 记入 [threadCache]（已有的不覆盖）。空页为 null。
 */
private fun topicFeedEntry(feed: HupuTopicPage, threadCache: MutableMap<String, HupuThreadDetail>?): HupuThreadDetail? {
    // putIfAbsent keeps any detail already cached for a tid; a page of three threads adds up to
    // three entries and returns one entry wrapping the first thread with the feed's page numbers.
    feed.threads.forEach { threadCache?.putIfAbsent(it.tid, HupuThreadDetail(it)) }
    val first = feed.threads.firstOrNull() ?: return null
    return HupuThreadDetail(first, page = feed.page, totalPages = feed.totalPages)
}

/** 专区（或其筛选 tab）信息流首屏记到 [key]；筛选在请求期间换了就丢弃。 */
private suspend fun fetchTopicFirstPage(
    key: String,
    repository: HupuRepository,
    filterTabId: String?,
    topicUrl: String,
    threadCache: SnapshotStateMap<String, HupuThreadDetail>,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    selectedFilter: MutableState<String?>,
) {
    // The loading flag is on for the whole request and cleared whether or not a page came back.
    isLoadingReplies.value = true
    val entry = repository.topicPage(filterTabId ?: topicUrl)?.let { topicFeedEntry(it, threadCache) }
    // Stored only if the selected filter still equals the one requested, so a quick filter change
    // discards the older reply.
    if (entry != null && selectedFilter.value == filterTabId) threadDetails[key] = entry
    isLoadingReplies.value = false
}

/** 重新拉专区信息流的第 [page] 页记到 [key]，[page] 随结果的页码更新。 */
private suspend fun fetchTopicThreads(
    key: String,
    repository: HupuRepository,
    selectedFilter: String?,
    topicUrl: String,
    threadCache: SnapshotStateMap<String, HupuThreadDetail>,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
) {
    // Forces a refresh of the page the counter names, then moves the counter to the page number
    // the result reports.
    isLoadingReplies.value = true
    val entry = repository.topicPage(selectedFilter ?: topicUrl, page.intValue, forceRefresh = true)?.let { topicFeedEntry(it, threadCache) }
    if (entry != null) { threadDetails[key] = entry; page.intValue = entry.page }
    isLoadingReplies.value = false
}

/** 分区首屏：[filterTabId] 给出的专区，否则该分区第一个专区的信息流首屏，记到分区 id [key]。 */
private suspend fun fetchCategoryPage(
    key: String,
    filterTabId: String?,
    cachedCategoryPages: SnapshotStateMap<String, HupuThreadDetail>,
    repository: HupuRepository,
) {
    // Uses the given filter tab, otherwise the first topic's url of the category with this id;
    // with neither, it returns without a request.
    val url = filterTabId ?: repository.categories().firstOrNull { it.cateId == key }?.topics?.firstOrNull()?.url ?: return
    // No thread cache is passed here, so only the page entry is stored.
    repository.topicPage(url)?.let { topicFeedEntry(it, null) }?.let { cachedCategoryPages[key] = it }
}

/** 拉一页回复记进 [threadDetails]，页码与方向随结果更新；拉取期间 [isLoadingReplies] 为 true，失败时都不动。 */
private suspend fun storeReplies(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
    descReplies: MutableState<Boolean>?,
    fetch: suspend () -> HupuThreadDetail?,
): HupuThreadDetail? {
    // Raises the loading flag around one fetch; on success it stores the detail and copies its
    // page and direction into the counters, on failure it changes neither.
    isLoadingReplies.value = true
    val detail = fetch()
    if (detail != null) {
        threadDetails[thread.tid] = detail
        page.intValue = detail.page
        descReplies?.value = detail.descReplies
    }
    isLoadingReplies.value = false
    // The detail is returned so callers can react to a failed fetch.
    return detail
}

/** 第 [pageValue] 页回复（替换已加载的）；还没有详情时按 [descReplies] 的方向拉首屏。 */
private suspend fun fetchReplies(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    thread: HupuThread,
    repository: HupuRepository,
    pageValue: Int,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
    descReplies: MutableState<Boolean>,
) {
    // With a detail in memory the requested page is loaded from it; otherwise a first screen is
    // fetched in the direction held by descReplies, forcing a refresh.
    storeReplies(threadDetails, thread, isLoadingReplies, page, descReplies) {
        threadDetails[thread.tid]?.let { repository.loadRepliesPage(it, pageValue) }
            ?: repository.threadDetailDirected(thread.tid, descReplies.value, forceRefresh = true)
    }
}

/** 第 [pageValue] 页之后的一页，接在 [detail] 已加载的回复后（按 pid 去重）。 */
private suspend fun fetchMoreReplies(
    repository: HupuRepository,
    thread: HupuThread,
    detail: HupuThreadDetail,
    pageValue: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
    descReplies: MutableState<Boolean>,
) {
    storeReplies(threadDetails, thread, isLoadingReplies, page, descReplies) {
        // The detail is copied with the captured page number so the load continues from that page.
        repository.loadMoreReplies(detail.copy(page = pageValue))
    }
}

/** 从第 [currentPage] 页跳到第 [targetPage] 页；失败时页码退回 [currentPage]。 */
private suspend fun refreshReplies(
    repository: HupuRepository,
    thread: HupuThread,
    detail: HupuThreadDetail,
    currentPage: Int,
    targetPage: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
    descReplies: MutableState<Boolean>,
) {
    // A null result from storeReplies means the jump failed, and the counter is set back to the
    // starting page.
    storeReplies(threadDetails, thread, isLoadingReplies, page, descReplies) {
        repository.loadRepliesPage(detail, targetPage)
    } ?: run { page.intValue = currentPage }
}

/** 按 [reverse] 的方向拉第 [pageValue] 页回复（替换已加载的）。 */
private suspend fun fetchDescReplies(
    repository: HupuRepository,
    thread: HupuThread,
    detail: HupuThreadDetail,
    reverse: Boolean,
    pageValue: Int,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
) {
    // A null direction holder means this path leaves any direction state alone; the request uses a
    // copy of the detail with the wanted direction.
    storeReplies(threadDetails, thread, isLoadingReplies, page, null) {
        repository.loadRepliesPage(detail.copy(descReplies = reverse), pageValue)
    }
}
