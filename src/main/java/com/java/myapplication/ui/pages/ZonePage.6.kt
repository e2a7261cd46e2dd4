package com.java.myapplication.ui.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.FeedList
import com.java.myapplication.ui.components.SkeletonFeedCards
import com.java.myapplication.ui.components.TopicFeedState
import com.java.myapplication.ui.components.animateChipCenterTo
import com.java.myapplication.ui.components.chipBarClip

// Feed content for one topic and selected category, keyed as "<topic url>#<category or topic url>".
@Composable
private fun topicFeedOverlayContent(
    info: HupuTopicInfo,
    feeds: Map<String, TopicFeedState>,
    refreshingKey: String,
    onRefresh: () -> Unit,
    topPadding: Dp,
    onLoadMore: (String, String?, Int) -> Unit,
    listKey: Int,
    onOpenThread: (String) -> Unit,
    sel: String?,
) {
    // With no category selected the key becomes "<url>#<url>".
    val feedKey = info.url + "#" + (sel ?: info.url)
    val feed = feeds[feedKey]
        val pullState = rememberPullToRefreshState()
        // The spinner shows only when the refreshing key equals this feed's key, so refreshing
        // another category leaves this one idle.
        PullToRefreshBox(
          isRefreshing = refreshingKey == feedKey,
          onRefresh = onRefresh,
          state = pullState,
          modifier = Modifier.fillMaxSize(),
          indicator = { PullToRefreshDefaults.Indicator(state = pullState, isRefreshing = refreshingKey == feedKey, modifier = Modifier.align(Alignment.TopCenter).padding(top = topPadding)) },
        ) {
          when {
            feed == null -> SkeletonFeedCards(topPadding)
            // A feed that loaded with no threads is treated like a failure and offers a retry,
            // while a null feed means nothing has arrived yet, so skeleton cards show.
            feed.threads.isEmpty() -> ErrorRetry { onRefresh() }
            else -> FeedList(
              threads = feed.threads, hasImage = true,
              hasMore = feed.page < feed.totalPages, loadingMore = feed.loadingMore,
              onLoadMore = { onLoadMore(info.url, sel, feed.page) },
              dataSig = "$feedKey-$listKey", headerPadding = topPadding, onClickThread = onOpenThread,
            )
          }
        }
}

@Composable
private fun CateBar(categories: List<HupuCategory>, selected: String, onSelect: (String) -> Unit, showFavorites: Boolean = false, onSelectFavorites: () -> Unit = {}) {
  val barState = rememberLazyListState()
    // When favorites are shown, "__fav_topics__" takes index 0 and every category shifts right by
    // one, so the second category sits at index 2.
    val chipIds = if (showFavorites) listOf("__fav_topics__") + categories.map { it.cateId } else categories.map { it.cateId }
    val selIdx = chipIds.indexOf(selected)
    // Scroll the selected chip to the center of the bar
    LaunchedEffect(selected, showFavorites) {
      // indexOf gives -1 for an id that is not among the chips, so no scroll happens. The effect
      // reruns only when the selection or the favorites flag changes.
      if (selIdx >= 0) barState.animateChipCenterTo(selIdx)
    }
    LazyRow(
      Modifier.fillMaxWidth().chipBarClip().padding(bottom = 10.dp),
      state = barState,
      horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        cateBarRowContent(showFavorites, categories, selected, onSelectFavorites, onSelect, this)
    }
}
