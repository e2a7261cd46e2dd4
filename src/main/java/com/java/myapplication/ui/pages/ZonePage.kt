package com.java.myapplication.ui.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.tabSwipeSwitch
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import kotlinx.coroutines.delay

/** 收藏专区（虚拟分区）的 id。 */
private const val FAV_CATE_ID = "__fav_topics__"

/**
 * 分区：板块列表 + 子板块（话题 tab） + 板块详情覆盖，
 * 并与帖子详情覆盖联动（帖子来自该板块、作为覆盖叠加）。
 */
@Composable
fun ZonePage(modifier: Modifier = Modifier) {
    val repo = remember { HupuRepository() }
    val categories = remember { mutableStateOf<List<HupuCategory>?>(null) }
    val loading = remember { mutableStateOf(true) }
    val reloadTick = remember { mutableIntStateOf(0) }
    val selectedCateId = remember { mutableStateOf("") }

    // 收藏的专区作为虚拟分区；无收藏时不出现。
    val favTopics = remember(HupuPrefs.favoriteTopicsVersion) {
        HupuPrefs.loadFavoriteTopics()
    }
    val hasFavorites = favTopics.isNotEmpty()

    // 当前打开的板块；为 null 时只显示板块列表。
    val activeTopic = remember { mutableStateOf<HupuTopicInfo?>(null) }
    val topicEntered = remember { mutableStateOf(false) }
    val topicVisible = remember { mutableStateOf(false) }
    val topicFeeds = remember { mutableStateMapOf<String, List<HupuThread>>() }

    // 板块 tab 以板块 url 为 key 缓存，启动时读入持久化的 tab。
    val topicSortTabs = remember {
        mutableStateMapOf<String, List<SortTab>>().apply { putAll(HupuPrefs.loadTopicSortTabs()) }
    }
    val selectedTabUrl = remember { mutableStateOf<String?>(null) }
    // 当前板块展示的 tab 集合。
    val sortTabs = remember { mutableStateOf<List<SortTab>>(emptyList()) }

    // 当前板块的 tab 有内容时同步到展示用的 tab 集合。
    LaunchedEffect(activeTopic.value?.url, activeTopic.value?.url?.let { topicSortTabs[it] }) {
        val tabs = activeTopic.value?.url?.let { topicSortTabs[it] }
        if (!tabs.isNullOrEmpty()) sortTabs.value = tabs
    }

    val topicReloadTick = remember { mutableIntStateOf(0) }
    val topicFocus = remember { mutableStateOf<String?>(null) }

    // 拉板块列表，空则最多再试两次；所选分区不在列表中时改选收藏专区或首个板块。
    LaunchedEffect(reloadTick.intValue) {
        // The spinner shows only on the first load (tick 0). Later reloads keep the current list
        // visible while fetching.
        loading.value = reloadTick.intValue == 0
        // Any tick above zero asks the repository for a forced refresh instead of the first plain
        // fetch.
        var result = repo.categories(reloadTick.intValue > 0)
        var attempt = 0
        // There are at most three calls in total, with waits of 600 ms and then 1200 ms between
        // them.
        while (result.isEmpty() && attempt < 2) {
            attempt++
            delay(600L * attempt)
            result = repo.categories(reloadTick.intValue > 0)
        }
        // If every try comes back empty, the previous categories and selection stay as they were.
        if (result.isNotEmpty()) {
            categories.value = result
            val cur = selectedCateId.value
            val curIsFav = cur == FAV_CATE_ID
            // A favourites selection is kept only while favourites exist. Otherwise an id missing
            // from the new list falls back to favourites first, then the first category.
            if (!curIsFav || !hasFavorites) {
                if (result.none { it.cateId == selectedCateId.value }) {
                    selectedCateId.value = if (hasFavorites) FAV_CATE_ID else result.first().cateId
                }
            }
        }
        loading.value = false
    }

    // ── 帖子详情（随板块覆盖） ──────────────
    val openedThread = remember { mutableStateOf<HupuThread?>(null) }
    val threadEntered = remember { mutableStateOf(false) }
    val threadVisible = remember { mutableStateOf(false) }
    val threadLoading = remember { mutableStateOf(false) }
    val threadLoadingMore = remember { mutableStateOf(false) }
    val threadSortSeq = remember { mutableIntStateOf(0) }
    val detailsByTid = remember { mutableStateMapOf<String, HupuThreadDetail>() }
    val floorReplies = remember { mutableStateMapOf<String, HupuFloorReplies>() }
    val floorLoading = remember { mutableStateMapOf<String, Boolean>() }
    val floorLoadingMore = remember { mutableStateMapOf<String, Boolean>() }

    // 已有详情时后台刷新并合并；没有时先读缓存秒开再刷新，缓存也没有则稍候直接拉取。
    // 帖子或排序在等待期间变了就丢弃结果。
    LaunchedEffect(openedThread.value?.tid) {
        val thread = openedThread.value ?: return@LaunchedEffect
        val tid = thread.tid
        // The sequence is captured before any suspension. A sort change bumps it, and any result
        // fetched under an older sequence is then dropped.
        val seq = threadSortSeq.intValue
        if (detailsByTid.containsKey(tid)) {
            val old = detailsByTid[tid]
            val fresh = repo.threadDetail(tid, true)
            if (fresh != null && openedThread.value?.tid == tid && seq == threadSortSeq.intValue) {
                detailsByTid[tid] = repo.mergeThreadDetail(old, fresh)
            }
            return@LaunchedEffect
        }
        threadLoading.value = true
        val cached = repo.threadDetailCached(tid)
        if (cached != null && openedThread.value?.tid == tid && seq == threadSortSeq.intValue) {
            detailsByTid[tid] = cached
            threadLoading.value = false
            val fresh = repo.threadDetail(tid, true)
            if (fresh != null && openedThread.value?.tid == tid && seq == threadSortSeq.intValue) {
                // The merge uses the current map entry, which may have changed since the cache was
                // read, not the cached value.
                detailsByTid[tid] = repo.mergeThreadDetail(detailsByTid[tid], fresh)
            }
            return@LaunchedEffect
        }
        delay(300L)
        // Another path may have filled the detail during the delay. In that case its result is
        // kept and nothing is fetched again.
        if (detailsByTid.containsKey(tid)) return@LaunchedEffect
        val detail = repo.threadDetail(tid)
        // The detail is stored under its own tid even if another thread is open by now. Only a
        // sort change discards it.
        if (detail != null && seq == threadSortSeq.intValue) {
            detailsByTid[tid] = detail
        }
        // The flag is cleared only for the thread still open, so a newer thread's loading state is
        // not overwritten.
        if (openedThread.value?.tid == tid) {
            threadLoading.value = false
        }
    }

    val scope = rememberCoroutineScope()
    // This is null while categories are unloaded or while the favourites pseudo-category is
    // selected.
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
        // This also covers favourites being cleared after the load effect already picked them.
        if (!hasFavorites && selectedCateId.value == FAV_CATE_ID) {
            categories.value?.firstOrNull()?.let { selectedCateId.value = it.cateId }
        }
    }

    Box(modifier.fillMaxSize()) {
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
                    topicFocus,
                    topicVisible,
                    topicEntered,
                    activeTopic,
                    topPadding,
                )
            },
        )

        if (topic != null) {
            // Keyed on Unit, this disposes only when the overlay leaves composition, meaning
            // activeTopic became null. The topicEntered check keeps SecondaryPage.exit from
            // running twice alongside the exit callback.
            DisposableEffect(Unit) {
                onDispose {
                    if (topicEntered.value) {
                        topicEntered.value = false
                        SecondaryPage.exit()
                    }
                }
            }
            // Favourite status is matched by url, not by object identity.
            val isFavorite = favTopics.any { it.url == topic.url }
            TopicFeedOverlay(
                topic,
                isFavorite,
                {
                    val message = when (HupuPrefs.toggleFavoriteTopic(topic)) {
                        HupuPrefs.FavoriteToggle.ADDED -> "已收藏「${topic.name}」"
                        HupuPrefs.FavoriteToggle.REMOVED -> "已取消收藏"
                        HupuPrefs.FavoriteToggle.LIMIT -> "收藏专区已达上限（50）"
                    }
                    HuzaiToast.show(message)
                },
                topicVisible.value,
                topicFeeds,
                topicSortTabs,
                sortTabs.value,
                selectedTabUrl.value,
                topicReloadTick.intValue,
                topicFocus.value,
                { it: String -> topicFocus.value = it },
                { closeTopic(topicVisible) },
                {
                    if (topicEntered.value) {
                        topicEntered.value = false
                        SecondaryPage.exit()
                    }
                },
                {
                    // Clearing activeTopic last removes the overlay, which triggers the dispose
                    // above.
                    topicVisible.value = false
                    topicFocus.value = null
                    activeTopic.value = null
                },
                { name: String, url: String ->
                    selectTopicSort(topicFeeds, scope, repo, topicSortTabs, selectedTabUrl, topicFocus, name, url)
                },
                {
                    refreshTopic(topic, scope, topicFocus, repo, topicFeeds, topicSortTabs, selectedTabUrl, topicReloadTick)
                },
                { url: String, tabUrl: String, page: Int ->
                    loadTopicPage(scope, topicFeeds, repo, url, tabUrl, page)
                },
                { thread: HupuThread ->
                    openThread(detailsByTid, threadVisible, threadEntered, openedThread, threadLoading, thread)
                },
            )
        }

        // This is declared after the topic overlay, so an opened thread draws on top of it.
        val thread = openedThread.value
        if (thread != null) {
            DisposableEffect(Unit) {
                onDispose {
                    // This uses the same single-exit guard as the topic overlay, shared with the
                    // exit callback below.
                    if (threadEntered.value) {
                        threadEntered.value = false
                        SecondaryPage.exit()
                    }
                }
            }
            ThreadDetailOverlay(
                thread.tid,
                thread.title,
                detailsByTid[thread.tid],
                threadLoading.value,
                threadLoadingMore.value,
                threadVisible.value,
                { closeThread(threadVisible) },
                {
                    if (threadEntered.value) {
                        threadEntered.value = false
                        SecondaryPage.exit()
                    }
                },
                { onThreadClosed(detailsByTid, thread, threadVisible, openedThread) },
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
