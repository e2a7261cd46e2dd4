package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.TopicFeedState
import com.java.myapplication.ui.components.tapGuard
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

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
    loadingTopicKey: String,
    refreshVersion: Int,
    selectedSort: String?,
    onSelectSort: (String) -> Unit,
    onBack: () -> Unit,
    onExitStart: () -> Unit = {},
    onClosed: () -> Unit,
    onFirstLoad: (String, String?) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: (String, String, Int) -> Unit,
    onOpenThread: (HupuThread) -> Unit,
) {
    // 0 means off-screen to the right and 1 means fully shown, because translationX is (1 - slide)
    // * width.
    val slide = remember { Animatable(0f) }
    // Runs again whenever closing flips. Closing animates out and then reports onClosed. Opening
    // restarts from off-screen so every entry slides in.
    LaunchedEffect(closing) {
        if (closing) {
            onExitStart()
            slide.animateTo(0f, tween(280))
            onClosed()
        } else {
            slide.snapTo(0f)
            slide.animateTo(1f, tween(280))
        }
    }
    // While the exit animation runs, back gestures are consumed without moving the panel, so the
    // animation is not disturbed.
    PredictiveBackHandler(enabled = true) { progress ->
        if (closing) {
            progress.collect { }
        } else {
            try {
                // The panel follows the finger. For example, gesture progress 0.3 gives slide 0.7,
                // so the panel is shifted 30% of its width.
                progress.collect { event ->
                    slide.snapTo((1f - event.progress).coerceIn(0f, 1f))
                }
                // The progress flow completing means the gesture was committed. The slide-out
                // finishes quickly before onBack is called.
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
    // Feed states are keyed "topicUrl#sortUrl". When no sort is selected the topic URL fills both
    // halves, for example "u#u".
    val feedKey = topic.url + "#" + (selectedSort ?: topic.url)
    val state = feedStates[feedKey]
    val topicSortList = topicSorts[topic.url]
    val sorts = topicSortList.orEmpty()
    // This is -1 when the selected sort is not in the list, which disables sort swiping.
    val currentIndex = sorts.indexOfFirst { it.url == (selectedSort ?: topic.url) }
    // Swiping needs at least two sorts and a known position, and is turned off once closing
    // starts.
    val canSwipeSort = sorts.size > 1 && currentIndex >= 0 && !closing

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
                    Row(
                        Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IconButton(onClick = onBack) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                        }
                        TopicAvatar(topic, 40.dp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Text(topic.name, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            if (topic.activeUsers.isNotBlank()) {
                                Text(topic.activeUsers, style = MaterialTheme.typography.labelSmall, color = MutedText)
                            }
                        }
                        IconButton(onClick = onToggleFavorite) {
                            Icon(
                                if (isFavorite) Icons.Outlined.CheckCircle else Icons.Outlined.AddCircle,
                                "收藏",
                                tint = Accent,
                            )
                        }
                    }
                    SortChips(
                        sorts = topicSortList.orEmpty(),
                        fallbackSorts = fallbackSorts,
                        selectedSort = selectedSort,
                        onSelect = onSelectSort,
                    )
                }
            },
            { headerHeight ->
                val topicKey = selectedSort ?: topic.url
                val state = feedStates[topic.url + "#" + topicKey]
                // The skeleton shows both when no state exists yet and while it is loading.
                if (state?.loading != false) {
                    ThreadListSkeleton(headerHeight)
                } else if (state.error != null && state.items.isEmpty()) {
                    ErrorPanel(state.error, onRefresh)
                } else {
                    if (canSwipeSort) {
                        DraggableSwipeList(
                            key = topicKey,
                            items = sorts,
                            selectedIndex = currentIndex,
                            onSelected = { index -> onSelectSort(sorts[index].url) },
                        ) {
                            ThreadPullRefreshList(
                                direction = TabDirection.Forward,
                                items = state.items,
                                loading = state?.loading ?: true,
                                error = state?.error,
                                loadingMore = loadingTopicKey == topicKey,
                                hasMore = state?.hasMore ?: true,
                                refreshVersion = refreshVersion,
                                onRefresh = onRefresh,
                                onLoadMore = { onLoadMore(topic.url, selectedSort.orEmpty(), (state?.page ?: 1) + 1) },
                                onOpen = onOpenThread,
                                contentPadding = PaddingValues(top = headerHeight + 8.dp, bottom = 104.dp),
                            )
                        }
                    } else {
                        ThreadPullRefreshList(
                            direction = TabDirection.Forward,
                            items = state.items,
                            loading = state?.loading ?: true,
                            error = state?.error,
                            loadingMore = loadingTopicKey == topicKey,
                            hasMore = state?.hasMore ?: true,
                            refreshVersion = refreshVersion,
                            onRefresh = onRefresh,
                            onLoadMore = { onLoadMore(topic.url, selectedSort.orEmpty(), (state?.page ?: 1) + 1) },
                            onOpen = onOpenThread,
                            contentPadding = PaddingValues(top = headerHeight + 8.dp, bottom = 104.dp),
                        )
                    }
                }
            },
        )
    }
    // Fetches only when no state exists for this topic and sort, so returning to an already loaded
    // sort keeps its items.
    LaunchedEffect(topic.url, selectedSort) {
        val key = topic.url + "#" + (selectedSort ?: topic.url)
        if (!feedStates.containsKey(key)) onFirstLoad(topic.url, selectedSort)
    }
}
