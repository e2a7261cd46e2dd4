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
