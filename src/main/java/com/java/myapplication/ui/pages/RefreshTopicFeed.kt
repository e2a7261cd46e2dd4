/*
 * Fetches a topic's first page again, bypassing the cache, and replaces the stored feed and sort
 * tabs. refreshVersion is incremented only when a page comes back.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.TopicFeedState

/** 刷新话题：强制重新拉取首屏，成功后递增 refreshVersion。 */
internal suspend fun refreshTopicFeed(
    key: String,
    repo: HupuRepository,
    sort: String?,
    url: String,
    feedStates: SnapshotStateMap<String, TopicFeedState>,
    topicSorts: SnapshotStateMap<String, List<SortTab>>,
    loadingTopicKey: MutableState<String?>,
    refreshVersion: MutableIntState,
) {
    loadingTopicKey.value = key
    // Unlike loadTopicFeed, no default sort is derived here and the tabs are not saved to prefs. A
    // null page keeps the previous feed unchanged.
    repo.topicPage(sort ?: url, forceRefresh = true)?.let { page ->
        feedStates[key] = TopicFeedState(page.threads, page.page, page.totalPages)
        topicSorts[url] = page.sortTabs
        refreshVersion.intValue++
    }
    // This runs whether or not a page came back.
    loadingTopicKey.value = null
}
