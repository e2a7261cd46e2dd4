package com.java.myapplication.ui.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.SkeletonFeedCards
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


private fun loadTopicIfAbsent(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    scope: CoroutineScope,
    repository: HupuRepository,
    cachedThreadTids: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    selectedFilter: MutableState<String?>,
    topicUrl: String,
    cacheKey: String?
) {
    // The key has the form "<url>#<filter>", and the url stands in for a null filter, so "u"
    // becomes "u#u". loadTopicDetails builds keys the same way, so both find the same entry.
    val key = "$topicUrl#${cacheKey ?: topicUrl}"
    // The presence check runs when called, not inside the coroutine, so only calls made after an
    // entry is stored skip the fetch.
    if (threadDetails.containsKey(key)) return
    scope.launch {
        fetchThreadDetail(key = key, repository = repository, filterTabId = cacheKey, topicUrl = topicUrl, cachedThreadTids = cachedThreadTids, threadDetails = threadDetails, isLoadingReplies = isLoadingReplies, selectedFilter = selectedFilter)
    }
}

private fun loadTopicDetails(
    topic: HupuTopicInfo,
    scope: CoroutineScope,
    selectedFilter: MutableState<String?>,
    repository: HupuRepository,
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    cachedThreadTids: SnapshotStateMap<String, HupuThreadDetail>,
    isLoadingReplies: MutableState<Boolean>,
    page: MutableIntState,
) {
    // Read once before launching, so the request and its key use the filter selected at call time
    // even if selectedFilter changes while the fetch runs.
    val filterKey = selectedFilter.value
    val key = "${topic.url}#${filterKey ?: topic.url}"
    scope.launch {
        fetchTopicThreads(
            key = key,
            repository = repository,
            selectedFilter = filterKey,
            topicUrl = topic.url,
            cachedThreadTids = cachedThreadTids,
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
    // The page is captured now, so the request asks for the page current at call time, not
    // whatever page holds when the coroutine runs.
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
    // Without a cached detail for this tid there is nothing to extend, so nothing is launched.
    val detail = threadDetails[thread.tid] ?: return
    // This guard stops a second request while one is in flight, and stops paging once the
    // repository reports no more replies.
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
    val detail = threadDetails[thread.tid] ?: return
    // Only one reply load is started at a time, since this returns while isLoadingReplies is set.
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
    // The page is incremented before the lookup and order checks, so it advances even when no
    // fetch follows.
    page.intValue = page.intValue + 1
    val pageValue = page.intValue
    val detail = threadDetails[thread.tid] ?: return
    // If the detail already has the requested order, no request is made.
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
