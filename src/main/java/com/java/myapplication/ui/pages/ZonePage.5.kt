package com.java.myapplication.ui.pages

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.SortTab
import com.java.myapplication.data.pickTopicSortKey
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.LiquidIconButton
import com.java.myapplication.ui.components.SORT_BAR_TOTAL_HEIGHT
import com.java.myapplication.ui.components.SortBar
import com.java.myapplication.ui.components.tabSwipeSwitch

/** 按 delta 切换到相邻排序 Tab，到达两端时不再切换 */
private fun topicFeedOverlaySwitchSortBy(
    enabled: Boolean,
    currentIndex: Int,
    tabs: List<SortTab>,
    onSelect: (String) -> Unit,
    delta: Int,
) {
    if (!enabled) return
    // tabs must not be empty, because lastIndex would be -1 and coerceIn throws. Clamping keeps
    // the index in range, so at index 0 with delta -1 the result is still 0 and nothing is
    // selected.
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
) {
    CenteredTopBar(
        title = info.name,
        onBack = onBack,
        subtitle = info.hotText.takeIf { it.isNotBlank() }?.let { "${it}热度" },
        actions = {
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
    val effectiveTabs = activeTabs ?: fallbackTabs
    if (effectiveTabs.isNotEmpty()) {
        // The zone's own tabs follow selectedUrl, falling back to the zone url. Fallback tabs
        // instead show the saved default title's key, else the first tab's url.
        val selected = if (activeTabs != null) {
            selectedUrl ?: info.url
        } else {
            pickTopicSortKey(
                tabs = effectiveTabs,
                preferredDefaultTitle = HupuPrefs.loadDefaultTopicSortTitle(),
            ) ?: effectiveTabs.firstOrNull()?.url.orEmpty()
        }
        SortBar(
            tabs = effectiveTabs,
            selectedKey = selected,
            onSelect = { key -> if (activeTabs != null) onSortChange(key) },
        )
    } else {
        // Reserves the sort bar's height so content below sits at the same offset with or without
        // tabs.
        Spacer(Modifier.height(SORT_BAR_TOTAL_HEIGHT))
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
    header: @Composable (String) -> Unit,
    position: Int,
    onSortChange: (String?) -> Unit,
    topInset: Dp,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (canSwitchSortBy) {
                    // The swipe handler is only attached when switching is allowed. The callbacks
                    // still pass the flag, and the switch function re-checks it.
                    Modifier.tabSwipeSwitch(
                        onSwitchToPrevTab = { topicFeedOverlaySwitchSortBy(canSwitchSortBy, selectedSortIdx, sortTabs, onSelectSort, -1) },
                        onSwitchToNextTab = { topicFeedOverlaySwitchSortBy(canSwitchSortBy, selectedSortIdx, sortTabs, onSelectSort, 1) },
                    )
                } else {
                    Modifier
                },
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Keyed on the sort url, so each sort renders its own content and a change fades over 180
        // ms.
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
                header,
                position,
                onSortChange,
                sortKey,
            )
        }
    }
}
