package com.java.myapplication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.GrandExpandState
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuUiSignals
import com.java.myapplication.data.ScoreCommentState
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.HuzaiHalfSheet
import com.java.myapplication.ui.components.PageHeader
import com.java.myapplication.ui.components.chipBarClip
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import com.java.myapplication.ui.pages.CommonDetailOverlay
import com.java.myapplication.ui.pages.DqRankOverlay
import com.java.myapplication.ui.pages.NbaRankOverlay
import com.java.myapplication.ui.pages.NbaStatsPage
import com.java.myapplication.ui.pages.CommonSubjectsFeed
import com.java.myapplication.ui.pages.FilterRow
import com.java.myapplication.ui.pages.MatchDetailOverlay
import com.java.myapplication.ui.pages.PlayerDetailOverlay
import com.java.myapplication.ui.pages.SCORE_CHANNELS
import com.java.myapplication.ui.pages.ScheduleList
import com.java.myapplication.ui.pages.ScoreChannelContentType
import com.java.myapplication.ui.pages.ScoreChannelItemKey
import com.java.myapplication.ui.pages.ScoreChannelNullKey
import com.java.myapplication.ui.pages.ScoreChannelToggle
import com.java.myapplication.ui.pages.ScorePageChipItem
import com.java.myapplication.ui.pages.ScoreReplyBox
import com.java.myapplication.ui.pages.ScoreTabState
import com.java.myapplication.ui.pages.SubCommentSheet
import com.java.myapplication.ui.pages.TeamFilter
import com.java.myapplication.ui.pages.TeamFilterSheet
import com.java.myapplication.ui.pages.lightComment
import com.java.myapplication.ui.pages.loadMoreSubComments
import com.java.myapplication.ui.pages.loadSchedules
import com.java.myapplication.ui.pages.loadSubComments
import com.java.myapplication.ui.pages.loadSubCommentsForSheet
import com.java.myapplication.ui.pages.loadSubCommentsIfMissing
import com.java.myapplication.ui.pages.subKey
import kotlinx.coroutines.launch

/** 评分 tab：频道 → 按天的赛程（可按队伍筛选，双击 tab 回到今天）→ 比赛评分树 → 球员评分与评论；另有通用专题。 */
@Composable
fun ScoreScreen() {
    val repo = remember { HupuRepository() }
    val st = remember { ScoreTabState(HupuPrefs.loadScoreGames()) }
    val scope = rememberCoroutineScope()
    var showChannels by remember { mutableStateOf(false) }
    var showTeamFilter by remember { mutableStateOf(false) }
    val game = st.selectedGame.value
    val channels = SCORE_CHANNELS.filter { it.first in st.selectedGames.value }
    // 频道被取消时改选第一个仍在的频道
    LaunchedEffect(st.selectedGames.value) {
        if (game !in st.selectedGames.value) st.selectedGame.value = channels.first().first
    }
    LaunchedEffect(game, HupuUiSignals.scoreEnter) {
        loadSchedules(repo, st.schedules, st.selectedGame, st.loadingGame, st.refreshVersion)
    }
    val days = st.schedules[game]
    val teams = st.teamFilters[game].orEmpty()
    Box(Modifier.fillMaxSize()) {
        FrostedHeaderLayout(
            modifier = Modifier.fillMaxSize(),
            header = {
                PageHeader("评分")
                LazyRow(
                    Modifier.chipBarClip(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    items(channels.size, ScoreChannelItemKey({ (it as Pair<*, *>).first!! }, channels), ScoreChannelContentType(ScoreChannelNullKey, channels)) {
                        ScorePageChipItem(channels, st.commonOpen, st.selectedGame, st.schedules, st.loadingGame)(this, it)
                    }
                    item(key = "common") { Chip("专题", selected = st.commonOpen.value, onClick = { st.commonOpen.value = true }) }
                    if (!st.commonOpen.value && !days.isNullOrEmpty()) item(key = "teams") {
                        Chip(if (teams.isEmpty()) "筛选" else "筛选 ${TeamFilter.selectedIds(teams).size}", selected = teams.isNotEmpty(), onClick = { showTeamFilter = true })
                    }
                    if (!st.commonOpen.value && (game == "nba" || game.startsWith("soccer"))) item(key = "rank") {
                        Chip("数据", onClick = { st.rankOpen.value = true })
                    }
                    item(key = "channels") { Chip("频道", onClick = { showChannels = true }) }
                }
            },
        ) { topInset ->
            when {
                st.commonOpen.value -> CommonSubjectsFeed(st, repo, topInset)
                days != null -> ScheduleList(TeamFilter.filterDays(days, teams), "$game:${HupuUiSignals.scoreTabTap}", topInset) {
                    st.openedMatch.value = it
                }
                st.loadingGame.value == game -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                else -> Box(Modifier.fillMaxSize().padding(top = topInset)) {
                    ErrorRetry { scope.launch { loadSchedules(repo, st.schedules, st.selectedGame, st.loadingGame, st.refreshVersion) } }
                }
            }
        }
        if (st.openedMatch.value != null) MatchDetailOverlay(st, repo) { st.openedMatch.value = null }
        st.openedNbaStats.value?.let { NbaStatsPage(it, repo) { st.openedNbaStats.value = null } }
        if (st.rankOpen.value) {
            if (game == "nba") NbaRankOverlay(repo) { st.rankOpen.value = false }
            else DqRankOverlay(onClose = { st.rankOpen.value = false })
        }
        if (st.openedCommon.value != null) CommonDetailOverlay(st, repo) { st.openedCommon.value = null }
        if (st.openedPlayer.value != null) PlayerDetailOverlay(st, repo) {
            st.openedPlayer.value = null
            st.scorePanelOpen.value = false
        }
        ScoreSubSheet(st, repo)
        ScoreReplyBox(st)
        if (showTeamFilter && days != null) TeamFilterSheet(
            title = "赛事筛选",
            items = TeamFilter.items(days, teams),
            selected = teams,
            totalMatches = days.sumOf { it.matches.size },
            onToggle = { item, _ ->
                st.teamFilters[game] = if (item.id in TeamFilter.selectedIds(teams)) teams.filter { TeamFilter.decode(it)?.first != item.id }.toSet()
                else teams + TeamFilter.encode(item.id, item.name)
            },
            onInvertTeams = { st.teamFilters[game] = it },
            onClear = { st.teamFilters[game] = emptySet() },
            onDismiss = { showTeamFilter = false },
        )
        HuzaiHalfSheet(visible = showChannels, onDismiss = { showChannels = false }, heightFraction = 0.6f) {
            Text("评分频道（至少 1 个，最多 20 个）", Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp)
            LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp)) {
                items(SCORE_CHANNELS.size, ScoreChannelItemKey({ (it as Pair<*, *>).first!! }, SCORE_CHANNELS), ScoreChannelContentType(ScoreChannelNullKey, SCORE_CHANNELS)) { i ->
                    val (id, label) = SCORE_CHANNELS[i]
                    val on = id in st.selectedGames.value
                    FilterRow(label, 0, on, remember(on, id) { ScoreChannelToggle(on, id, SCORE_CHANNELS, st.selectedGames) })
                }
            }
        }
    }
}

/** 楼中楼弹窗：排序、分页、孙级展开、点亮与回复。 */
@Composable
private fun ScoreSubSheet(st: ScoreTabState, repo: HupuRepository) {
    val sheet = st.scoreSubSheet.value ?: return
    val op = st.openedPlayer.value ?: return
    val scope = rememberCoroutineScope()
    val pid = sheet.parent.commentId
    SubCommentSheet(
        sheet = sheet,
        loading = st.subSheetLoading.value,
        loadingMore = st.subSheetLoadingMore.value,
        closing = st.subSheetClosing.value,
        onBack = { st.subSheetClosing.value = true },
        onClosed = {
            st.scoreSubSheet.value = null
            st.subSheetClosing.value = false
        },
        onLoadMore = {
            val sort = st.subSheetSort.value
            val cur: ScoreCommentState? = sheet.data
            if (cur != null) scope.launch {
                loadMoreSubComments(repo, op, pid, sort, cur, st.subComments, subKey(op, pid, sort), st.subSheetLoadingMore, st.scoreSubSheet, st.subSheetSort)
            }
        },
        onSortChange = { sort ->
            st.subSheetSort.value = sort
            st.scoreSubSheet.value = sheet.copy(sortKey = sort, data = st.subComments[subKey(op, pid, sort)])
            st.subSheetLoading.value = true
            scope.launch {
                loadSubCommentsIfMissing(st.subComments, subKey(op, pid, sort), repo, op, pid, sort, st.scoreSubSheet, st.subSheetSort, st.subSheetLoading)
            }
        },
        onRetry = {
            val sort = st.subSheetSort.value
            st.subSheetLoading.value = true
            scope.launch {
                loadSubComments(repo, op, pid, sort, st.subComments, subKey(op, pid, sort), st.scoreSubSheet, st.subSheetSort)
                st.subSheetLoading.value = false
            }
        },
        onExpandGrand = { sub ->
            st.scoreSubSheet.value = sheet.copy(grandMap = sheet.grandMap + (sub.commentId to (sheet.grandMap[sub.commentId] ?: GrandExpandState()).copy(loading = true)))
            scope.launch { loadSubCommentsForSheet(sub, repo, op, st.scoreSubSheet) }
        },
        onLightComment = { c -> scope.launch { lightComment(st, c) } },
        lightState = st.scoreLightState,
        onReply = { _, target -> st.replyTarget.value = target },
        replyBoxOpen = st.replyTarget.value != null,
        onDismissReplyBox = { st.replyTarget.value = null },
    )
}
