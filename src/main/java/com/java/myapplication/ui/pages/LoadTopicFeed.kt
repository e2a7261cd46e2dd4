/*
 * Loads the first page of a topic feed into shared snapshot state, with loadingTopicKey set to key
 * while the load runs. If no sort is selected and a default sort can be picked from the returned
 * tabs, only the tabs are saved and selectedSort switches to it, so the feed waits for a later
 * load.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.SortTab
import com.java.myapplication.data.pickTopicSortKey
import com.java.myapplication.ui.components.TopicFeedState

/** 加载话题首屏：未选 sort 时推导默认 sort，持久化 sort 列表，推导出则切换。 */
internal suspend fun loadTopicFeed(
    key: String,
    repo: HupuRepository,
    sort: String?,
    url: String,
    topicSorts: SnapshotStateMap<String, List<SortTab>>,
    feedStates: SnapshotStateMap<String, TopicFeedState>,
    loadingTopicKey: MutableState<String?>,
    selectedSort: MutableState<String?>,
) {
    loadingTopicKey.value = key
    // A given sort takes priority over url. A null page stores an empty TopicFeedState under key.
    repo.topicPage(sort ?: url)?.let { page ->
        val resolvedSortKey = if (selectedSort.value == null) {
            pickTopicSortKey(page.sortTabs, HupuPrefs.loadDefaultTopicSortTitle())
        } else null
        if (resolvedSortKey != null) {
            // 推导出默认 sort → 只记录 sort 列表并切换过去，本次不写入 feed
            topicSorts[url] = page.sortTabs
            HupuPrefs.saveTopicSortTabs(url, page.sortTabs)
            loadingTopicKey.value = null
            selectedSort.value = resolvedSortKey
            return
        }
        feedStates[key] = TopicFeedState(page.threads, page.page, page.totalPages)
        topicSorts[url] = page.sortTabs
        HupuPrefs.saveTopicSortTabs(url, page.sortTabs)
    } ?: run { feedStates[key] = TopicFeedState() }
    // Both the stored-page path and the null-page path reach this line and clear the loading
    // marker.
    loadingTopicKey.value = null
}
