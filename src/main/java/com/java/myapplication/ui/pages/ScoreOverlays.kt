/*
 * Builds the score tab's overlay pages (match detail, common-subject hot list and player score
 * detail), plus the common-subject feed, the score panel and the reply box, all working on one
 * shared ScoreTabState. Each page returns early unless its opened field is set, so assigning
 * openedMatch, openedCommon or openedPlayer is what shows it. Fetched data is cached in state maps
 * under string keys such as matchId, "bizType-bizNo" or "bizType-bizId-sort", and most loads start
 * only when their key has no entry. ScoreOverlayFrame gives every page the same slide-in,
 * predictive-back and close animation, and the z values (2 for match and common pages, 3 for
 * player detail, 5 for the panel, 6 for the reply box) decide which layer draws on top.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuBlacklist
import com.java.myapplication.data.HupuCommonSubject
import com.java.myapplication.data.HupuCommonTree
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuMatch
import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.HupuScoreGroup
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.HupuScoreTree
import com.java.myapplication.data.HupuSelfDetail
import com.java.myapplication.data.ScoreCommentState
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.HuzaiHalfSheet
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.SortBar
import com.java.myapplication.ui.components.huzaiFieldColors
import com.java.myapplication.ui.components.normalizeCover
import com.java.myapplication.ui.components.tapGuard
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.FlowCollector
import androidx.activity.BackEventCompat
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 评分频道：(频道 id, 名称)；足球频道以 soccer 开头（赛程读网页）。 */
val SCORE_CHANNELS: List<Pair<String, String>> = listOf(
    "lol" to "英雄联盟", "kpl" to "王者荣耀", "nba" to "NBA", "cba" to "CBA",
    "soccer-epl" to "英超", "soccer-csl" to "中超",
)

/** 评分 tab 的全部状态：频道与赛程、比赛详情、专题、球员详情与楼中楼弹窗。 */
internal class ScoreTabState(saved: List<String>) {
    // Keeps the saved ids that still exist, in SCORE_CHANNELS order, and falls back to every
    // channel when none survive, so the set is never empty. Example: saved ["nba", "x"] gives
    // {"nba"}, while saved [] gives all six ids.
    val selectedGames = mutableStateOf(SCORE_CHANNELS.map { it.first }.filter { it in saved }.toSet()
        .ifEmpty { SCORE_CHANNELS.map { it.first }.toSet() })
    // The first selected channel in SCORE_CHANNELS order, not in saved order; first cannot throw
    // because selectedGames is never empty. Example: saved ["cba", "lol"] gives "lol".
    val selectedGame = mutableStateOf(SCORE_CHANNELS.first { it.first in selectedGames.value }.first)
    val loadingGame = mutableStateOf<String?>(null)
    val refreshVersion = mutableIntStateOf(0)
    val schedules = mutableStateMapOf<String, List<HupuMatchDay>>()
    val teamFilters = mutableStateMapOf<String, Set<String>>()
    val commonOpen = mutableStateOf(false)
    val commonSubjects = mutableStateOf<List<HupuCommonSubject>?>(null)

    val openedMatch = mutableStateOf<HupuMatch?>(null)
    // Keyed by matchId, as MatchDetailOverlay reads and fills it.
    val matchTrees = mutableStateMapOf<String, HupuScoreTree>()
    val detailLoading = mutableStateOf(false)
    val openedCommon = mutableStateOf<HupuCommonSubject?>(null)
    // Keyed by "bizType-bizNo" of the subject, the same string the feed uses as its item key.
    val commonTrees = mutableStateMapOf<String, HupuCommonTree>()
    val commonDetailLoading = mutableStateOf(false)

    val openedPlayer = mutableStateOf<HupuScoreItem?>(null)
    // Keyed by playerKey.
    val selfDetails = mutableStateMapOf<String, HupuSelfDetail>()
    // Keyed by playerKey plus "-" and the sort, for example "a-7-latest" and "a-7-hot" are cached
    // side by side.
    val playerComments = mutableStateMapOf<String, ScoreCommentState>()
    val playerLoading = mutableStateOf(false)
    val playerLoadingMore = mutableStateOf(false)
    val playerSort = mutableStateOf("latest")
    // Local scores override the server's myScore in PlayerDetailOverlay, so a just-submitted score
    // shows before the detail is reloaded.
    val myScores = mutableStateMapOf<String, Int>()
    val scorePanelOpen = mutableStateOf(false)
    val scorePanelSubmitting = mutableStateOf(false)
    // Local lit state keyed as in lightComment; an entry here wins over the comment's own
    // hasLight.
    val scoreLightState = mutableStateMapOf<String, Boolean>()

    val scoreSubSheet = mutableStateOf<SubCommentSheetData?>(null)
    // Keyed by subKey, so each player, parent comment and sort has its own page of replies.
    val subComments = mutableStateMapOf<String, ScoreCommentState>()
    val subSheetSort = mutableStateOf("brightest")
    val subSheetLoading = mutableStateOf(false)
    val subSheetLoadingMore = mutableStateOf(false)
    val subSheetClosing = mutableStateOf(false)
    val replyTarget = mutableStateOf<HupuScoreComment?>(null)

    val openedNbaStats = mutableStateOf<NbaStatsQuery?>(null)
    val rankOpen = mutableStateOf(false)
}

/**
 * Example: bizType "a" and bizId "7" give "a-7".
 */
internal fun playerKey(op: HupuScoreItem) = "${op.bizType}-${op.bizId}"

/**
 * Example: for the player above, parent "c9" and sort "brightest" give "a-7-c9-brightest".
 */
internal fun subKey(op: HupuScoreItem, parentId: String, sort: String) = "${playerKey(op)}-$parentId-$sort"

/** 点亮/取消点亮：先改本地状态，再由 [toggleScoreLight] 同步（失败回滚）。 */
internal suspend fun lightComment(st: ScoreTabState, c: HupuScoreComment) {
    // The subject id falls back to the comment id when empty, so subjectId "" with commentId "5"
    // gives "5:5".
    val k = "${c.subjectId.ifEmpty { c.commentId }}:${c.commentId}"
    // A local entry from an earlier tap takes precedence over the server's hasLight, so repeated
    // taps toggle from what the user last saw.
    val cur = st.scoreLightState[k] ?: c.hasLight
    // The flip lands before the request, so the icon changes at once.
    st.scoreLightState[k] = !cur
    // Hands over the value before the flip and the same key, which is what a rollback would write
    // back.
    toggleScoreLight(c, cur, st.scoreLightState, k)
}

/** 打开一条评论的楼中楼弹窗：有缓存先显示并重新拉取，否则稍候再拉。 */
internal suspend fun openSubSheet(st: ScoreTabState, repo: HupuRepository, op: HupuScoreItem, parent: HupuScoreComment) {
    // Every sheet opens on the brightest sort, whatever sort the last sheet used.
    st.subSheetSort.value = "brightest"
    val ck = subKey(op, parent.commentId, "brightest")
    // Cleared before the sheet data is set, so a new sheet does not start in the closing state
    // left by the previous one.
    st.subSheetClosing.value = false
    // The cached replies, or null, are shown immediately while the request runs.
    st.scoreSubSheet.value = SubCommentSheetData(parent, st.subComments[ck])
    // Raised before either loader runs, in both branches.
    st.subSheetLoading.value = true
    if (st.subComments[ck] != null) {
        loadSubComments(repo, op, parent.commentId, "brightest", st.subComments, ck, st.scoreSubSheet, st.subSheetSort, st.subSheetLoading)
    } else {
        loadSubCommentsDelayed(repo, op, parent, "brightest", st.subComments, ck, st.scoreSubSheet, st.subSheetSort, st.subSheetLoading)
    }
}

/** 二级页外框：右侧滑入，返回手势跟手缩回；关闭动画结束后调用 onClosed。 */
@Composable
internal fun ScoreOverlayFrame(
    z: Float,
    title: String,
    subtitle: String? = null,
    onClosed: () -> Unit,
    onEnter: (MutableState<Boolean>) -> DisposableEffectResult,
    backProgress: (Animatable<Float, AnimationVector1D>) -> FlowCollector<BackEventCompat>,
    backIgnore: FlowCollector<BackEventCompat>,
    reset: suspend (Animatable<Float, AnimationVector1D>) -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    // entered records that SecondaryPage.enter ran without a matching exit; closing turns true
    // from the top bar back button or a committed back gesture.
    val entered = remember { mutableStateOf(false) }
    val closing = remember { mutableStateOf(false) }
    // Runs once on first composition; onEnter builds the disposal result and receives the entered
    // flag so disposal can see whether exit already happened.
    DisposableEffect(Unit) {
        SecondaryPage.enter()
        entered.value = true
        onEnter(entered)
    }
    val progress = remember { Animatable(0f) }
    // Slides in over 280 ms from progress 0 (off screen right) to 1 (in place).
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(280)) }
    // Keyed on closing: once it turns true, the page leaves SecondaryPage, slides out over 240 ms
    // and only then calls onClosed, so the caller clears its state after the animation.
    LaunchedEffect(closing.value) {
        if (closing.value) {
            // The entered check makes SecondaryPage.exit run at most once for this page.
            if (entered.value) { entered.value = false; SecondaryPage.exit() }
            progress.animateTo(0f, tween(240))
            onClosed()
        }
    }
    // While already closing, further back gestures are drained into backIgnore so they cannot move
    // the slide-out.
    PredictiveBackHandler { events ->
        if (closing.value) { events.collect(backIgnore); return@PredictiveBackHandler }
        try {
            // backProgress drives progress while the finger moves; normal completion means the
            // back was committed, which starts the close.
            events.collect(backProgress(progress))
            closing.value = true
        } catch (e: CancellationException) {
            withContext(NonCancellable) { reset(progress) }
            throw e
        }
    }
    // Example: progress 0.5 shifts the page by half its width to the right, and progress 1 shows
    // it in place.
    Column(
        Modifier.fillMaxSize().zIndex(z)
            .graphicsLayer { translationX = (1f - progress.value) * size.width }
            .background(MaterialTheme.colorScheme.background)
            .tapGuard(),
    ) {
        // The top bar back button uses the same closing path as the gesture.
        CenteredTopBar(title = title, onBack = { closing.value = true }, subtitle = subtitle, actions = actions)
        content()
    }
}

/** 比赛页：比分板与评分树（轮次 → 评分对象；轮次下只有分组时按分组列出）。 */
@Composable
internal fun MatchDetailOverlay(st: ScoreTabState, repo: HupuRepository, onClosed: () -> Unit) {
    // Nothing is drawn unless a match is open.
    val match = st.openedMatch.value ?: return
    val key = match.matchId
    val bizNo = match.scoreBizNo
    val scope = rememberCoroutineScope()
    // Keyed on matchId; a match without a scoreBizNo never fetches, and a cached tree is not
    // fetched again.
    LaunchedEffect(key) {
        if (bizNo != null && st.matchTrees[key] == null) loadMatchScoreTree(repo, match, bizNo, st.matchTrees, key, st.detailLoading)
    }
    ScoreOverlayFrame(
        z = 2f, title = match.matchName.ifBlank { "比赛" }, onClosed = onClosed, onEnter = { MatchEnteredDisposable(it) },
        backProgress = { PlayerDetailBackProgressCollector(it) }, backIgnore = PlayerDetailBackCollector1,
        reset = { resetPlayerDetailProgress(it) },
        actions = {
            Text("刷新", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.clip(RoundedCornerShape(50))
                .clickable { scope.launch { loadMatchSchedule(repo, st.selectedGame.value, st.schedules, bizNo, match, st.matchTrees, key, st.openedMatch) } }
                .padding(horizontal = 8.dp, vertical = 4.dp))
        },
    ) {
        // Rebuilt from the match on each composition, so a refreshed openedMatch updates the
        // board.
        val board = matchScoreboard(match)
        Column(
            Modifier.padding(horizontal = 16.dp).fillMaxWidth().clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surface).padding(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Blank stage and null bestOf are dropped before joining. Since matchScoreboard sets
            // bestOf to null, this line shows the stage alone, or nothing for a blank stage.
            Text(listOfNotNull(board.stage.ifBlank { null }, board.bestOf).joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(board.homeName, Modifier.weight(1f), fontSize = 15.sp, fontWeight = if (board.homeWon) FontWeight.Bold else FontWeight.Normal, color = MaterialTheme.colorScheme.onSurface)
                // The score turns primary while the match status is INPROGRESS.
                Text("${board.homeScore} : ${board.awayScore}", fontSize = 22.sp, fontWeight = FontWeight.Bold,
                    color = if (board.live) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface)
                Text(board.awayName, Modifier.weight(1f), fontSize = 15.sp, textAlign = TextAlign.End,
                    fontWeight = if (board.awayWon) FontWeight.Bold else FontWeight.Normal, color = MaterialTheme.colorScheme.onSurface)
            }
            Text("${board.timeText} · ${board.statusDesc}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        // The stats link appears only while the nba channel is selected and opens a query built
        // from this match.
        if (st.selectedGame.value == "nba") Text("技术统计", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp,
            modifier = Modifier.align(Alignment.CenterHorizontally).clip(RoundedCornerShape(50))
                .clickable { st.openedNbaStats.value = nbaStatsQuery(match) }.padding(horizontal = 12.dp, vertical = 8.dp))
        val tree = st.matchTrees[key]
        // A cached tree wins over the spinner; the no-score text appears only for matches without
        // bizNo; any other missing tree shows a retry that reloads it.
        when {
            tree != null -> ScoreTreeList(tree, repo) { st.openedPlayer.value = it }
            st.detailLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            bizNo == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("本场暂无评分", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            else -> ErrorRetry { scope.launch { loadMatchScoreTree(repo, match, bizNo, st.matchTrees, key, st.detailLoading) } }
        }
    }
}

/** 比赛卡片数据转成比分板。 */
internal fun matchScoreboard(m: HupuMatch) = MatchScoreboard(
    stage = m.matchName, statusDesc = m.statusDesc, live = m.status == "INPROGRESS", bestOf = null,
    homeName = m.home?.name.orEmpty(), homeLogo = m.home?.logo, homeScore = m.home?.baseScore.orEmpty().ifBlank { "-" },
    awayName = m.away?.name.orEmpty(), awayLogo = m.away?.logo, awayScore = m.away?.baseScore.orEmpty().ifBlank { "-" },
    homeWon = m.home != null && m.winnerMemberId == m.home.memberId,
    awayWon = m.away != null && m.winnerMemberId == m.away.memberId,
    timeText = m.startTimeText,
)

/** 评分树：多轮次时上方切换轮次。 */
@Composable
private fun ScoreTreeList(tree: HupuScoreTree, repo: HupuRepository, onOpenPlayer: (HupuScoreItem) -> Unit) {
    // Keyed on the tree, so a new tree resets the selection to its first round.
    val roundIdx = remember(tree) { mutableIntStateOf(0) }
    // getOrNull gives null for a tree with no rounds, which ends in the empty state below.
    val round = tree.rounds.getOrNull(roundIdx.intValue)
    // Not keyed on the tree, so groups fetched for a round bizId stay cached while this list stays
    // composed.
    val groups = remember { mutableStateMapOf<String, List<Pair<HupuScoreGroup, List<HupuScoreItem>>>>() }
    // Refetches when the round changes, but only for rounds with no players and no cached groups;
    // each group's nodes are loaded in turn before the map entry is written.
    LaunchedEffect(round?.bizId) {
        if (round != null && round.players.isEmpty() && groups[round.bizId] == null) {
            groups[round.bizId] = loadScoreGroups(repo, "team", round).map { loadGroupNodes(it, repo) }
        }
    }
    // Round chips appear only when there are at least two rounds.
    if (tree.rounds.size > 1) {
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            items(tree.rounds.size) { i -> Chip(tree.rounds[i].name, selected = i == roundIdx.intValue, onClick = { roundIdx.intValue = i }) }
        }
    }
    val players = round?.players.orEmpty()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Player keys join bizType and bizId without a separator.
        items(players.size, key = { players[it].bizType + players[it].bizId }) { PlayerListItem(it, players, onOpenPlayer) }
        // Each group adds a header item and its own nodes, with "g-" keys carrying the group id so
        // equal bizIds in different groups stay distinct.
        groups[round?.bizId].orEmpty().forEach { (group, nodes) ->
            item(key = "g-${group.groupId}") { Text(group.name, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            items(nodes.size, key = { "g-${group.groupId}-${nodes[it].bizId}" }) { PlayerListItem(it, nodes, onOpenPlayer) }
        }
        // A round with no players also shows this empty state until its group fetch has filled the
        // map.
        if (players.isEmpty() && groups[round?.bizId].isNullOrEmpty()) item { EmptyComments() }
    }
}

/** 专题信息流：评分首页的通用专题卡片。 */
@Composable
internal fun CommonSubjectsFeed(st: ScoreTabState, repo: HupuRepository, topInset: Dp) {
    val scope = rememberCoroutineScope()
    // Loads once; a list already in state is reused when the feed comes back.
    LaunchedEffect(Unit) { if (st.commonSubjects.value == null) st.commonSubjects.value = repo.commonSubjects() }
    val subjects = st.commonSubjects.value
    // null means not loaded yet, and an empty list is treated as a failure whose retry forces a
    // refresh.
    when {
        subjects == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        subjects.isEmpty() -> Box(Modifier.fillMaxSize().padding(top = topInset)) {
            ErrorRetry { scope.launch { st.commonSubjects.value = repo.commonSubjects(forceRefresh = true) } }
        }
        else -> LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp + topInset, end = 16.dp, bottom = 140.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items are keyed "bizType-bizNo", the same string CommonDetailOverlay uses to cache
            // the subject's tree.
            items(
                subjects.size,
                CommonSubjectsFeedItemsKey({ (it as HupuCommonSubject).let { s -> "${s.bizType}-${s.bizNo}" } }, subjects),
                CommonSubjectsFeedItemsContentType(CommonSubjectsFeedItemsNullContentType, subjects),
            ) { CommonSubjectsFeedItemContent(subjects, it, { s -> st.openedCommon.value = s }, { p -> st.openedPlayer.value = p }) }
        }
    }
}

/** 专题热榜页。 */
@Composable
internal fun CommonDetailOverlay(st: ScoreTabState, repo: HupuRepository, onClosed: () -> Unit) {
    // Nothing is drawn unless a subject is open.
    val subject = st.openedCommon.value ?: return
    val cKey = "${subject.bizType}-${subject.bizNo}"
    val scope = rememberCoroutineScope()
    // Fetches only when no tree is cached for this subject.
    LaunchedEffect(cKey) { if (st.commonTrees[cKey] == null) loadCommonTree(repo, subject, st.commonTrees, cKey, st.commonDetailLoading) }
    val tree = st.commonTrees[cKey]
    // Title and subtitle switch to the loaded tree's name and scorer count once it arrives.
    ScoreOverlayFrame(
        z = 2f, title = tree?.name ?: subject.name, onEnter = { CommonEnteredDisposable(it) },
        subtitle = tree?.let { "${it.scorePersonCount}人评分" }, onClosed = onClosed,
        backProgress = { CommonDetailOverlayBackProgress(it) }, backIgnore = CommonDetailOverlayBackNoOp,
        reset = { commonDetailOverlayReset(it) },
    ) {
        val items = tree?.items
        // Loaded items win over the spinner; with neither, a retry reloads the tree.
        when {
            items != null -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Item keys use the same "bizType-bizId" form as playerKey.
                items(
                    items.size,
                    CommonDetailOverlayItemsKey({ (it as HupuScoreItem).let { i -> "${i.bizType}-${i.bizId}" } }, items),
                    CommonDetailOverlayItemsContentType(CommonDetailOverlayItemsNullContentType, items),
                ) { CommonDetailOverlayItemContent(items, it) { p -> st.openedPlayer.value = p } }
            }
            st.commonDetailLoading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
            else -> ErrorRetry { scope.launch { loadCommonTree(repo, subject, st.commonTrees, cKey, st.commonDetailLoading) } }
        }
    }
}

/** 球员评分详情：平均分与自己的打分、评论（最新/最热，分页）、点亮、打分与取消打分。 */
@Composable
internal fun PlayerDetailOverlay(st: ScoreTabState, repo: HupuRepository, onClosed: () -> Unit) {
    // Nothing is drawn unless a player is open.
    val op = st.openedPlayer.value ?: return
    val pKey = playerKey(op)
    val scope = rememberCoroutineScope()
    // Unlike the other pages, this reload runs on every pKey change with no cache check here.
    LaunchedEffect(pKey) {
        loadPlayerDetail(repo, op, st.selfDetails, pKey, st.playerComments, st.playerLoading, st.playerSort)
    }
    val self = st.selfDetails[pKey]
    // Order of precedence: local score, then server score, then 0 for unscored. Example: server 7
    // and local 9 show 9.
    val myScore = st.myScores[pKey] ?: self?.myScore ?: 0
    ScoreOverlayFrame(
        z = 3f, title = op.name, onClosed = onClosed, onEnter = { PlayerEnteredDisposable(it) },
        backProgress = { PlayerDetailBackProgressCollector(it) }, backIgnore = PlayerDetailBackCollector1,
        reset = { resetPlayerDetailProgress(it) },
    ) {
        // The key follows the sort, so switching sort reads a different cached list, for example
        // "a-7-hot".
        val curKey = "$pKey-${st.playerSort.value}"
        val state = st.playerComments[curKey]
        // Keyed on the version counters, so keywords and blacklist are reloaded only when those
        // versions change.
        val filterKeywords = remember(HupuPrefs.filterVersion) { HupuPrefs.loadFilterKeywords() }
        val blacklist = remember(HupuPrefs.blacklistVersion) { HupuPrefs.loadBlacklist() }
        // Keyword pruning runs first, then blacklist pruning, recomputed only when the comments or
        // either filter change.
        val list = remember(state, filterKeywords, blacklist) {
            HupuBlacklist.pruneScoreComments(HupuFilter.pruneScoreCommentTree(state?.comments.orEmpty(), filterKeywords), blacklist)
        }
        // Wires rows to open the reply sheet, toggle light through lightComment and set
        // replyTarget, which makes ScoreReplyBox appear.
        val row = LazyItemsCommentContent(
            list, emptyMap(), {}, { c -> scope.launch { openSubSheet(st, repo, op, c) } }, { _, _ -> },
            { c -> scope.launch { lightComment(st, c) } }, st.scoreLightState, { _, target -> st.replyTarget.value = target },
        )
        val listState = rememberLazyListState()
        // The derived state is rebuilt when the page state or the loading flag changes, so it
        // never captures an outdated state.
        val near = remember(state, st.playerLoadingMore.value) {
            derivedStateOf {
                val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                // Near the end means the last visible index is within three of the item count.
                // Example: 20 items with index 17 visible gives 17 >= 17, true; the count includes
                // the head and sort rows.
                state?.hasMore == true && !st.playerLoadingMore.value && last >= listState.layoutInfo.totalItemsCount - 3
            }
        }
        // Keyed on near.value, so a page load starts when it turns true; the loading flag inside
        // near stops a second load while one runs.
        LaunchedEffect(near.value) {
            if (near.value && state != null) loadMorePlayerComments(repo, op, state, st.playerComments, pKey, st.playerLoadingMore, st.playerSort)
        }
        LazyColumn(
            Modifier.fillMaxSize(), state = listState,
            contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item(key = "head") {
                Row(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(MaterialTheme.colorScheme.surface).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(normalizeCover(op.image), null, Modifier.size(52.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        // Fresh detail values are preferred over those carried on the list item.
                        val avg = self?.scoreAvg ?: op.scoreAvg
                        Text(avg, color = scoreColor(avg), fontSize = 26.sp, fontWeight = FontWeight.Bold)
                        Text("${self?.scorePersonCount ?: op.scorePersonCount}人评分", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        if (op.intro.isNotBlank()) Text(op.intro, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    }
                    // Shows the current score as selected, or the plain scoring label when myScore
                    // is 0.
                    Chip(if (myScore > 0) "我的评分 $myScore" else "打分", selected = myScore > 0, onClick = { st.scorePanelOpen.value = true })
                }
            }
            item(key = "sort") {
                SortBar(
                    tabs = listOf(SortTab(0, "最新", "latest"), SortTab(1, "最热", "hot")), selectedKey = st.playerSort.value,
                    horizontalPadding = 0.dp,
                ) { s ->
                    st.playerSort.value = s
                    val k = "$pKey-$s"
                    scope.launch {
                        val prev = st.playerComments[k]
                        // The spinner is raised only when the new sort has nothing cached, though
                        // the flag is cleared after every load.
                        if (prev == null) st.playerLoading.value = true
                        loadPlayerComments(repo, op, prev, st.playerComments, k, st.playerSort)
                        st.playerLoading.value = false
                    }
                }
            }
            when {
                // The spinner shows only while nothing is cached and loading; with no state and no
                // loading the empty view appears.
                state == null && st.playerLoading.value -> item(key = "loading") {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                }
                list.isEmpty() -> item(key = "empty") { EmptyComments() }
                else -> items(
                    list.size,
                    PlayerDetailOverlayKey({ (it as HupuScoreComment).commentId }, list),
                    PlayerDetailOverlayListContentType(PlayerDetailOverlayNoContentType, list),
                ) { i -> with(row) { invoke(i) } }
            }
            // The footer spinner follows the page-load flag.
            if (st.playerLoadingMore.value) item(key = "more") {
                Box(Modifier.fillMaxWidth().padding(12.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
    // Placed outside the frame, so the sheet does not slide with the page and layers at its own
    // zIndex 5.
    ScorePanel(st, repo, op, myScore)
}

/** 打分面板：1–10 分，可附评论；已打过分时可取消评分。 */
@Composable
private fun ScorePanel(st: ScoreTabState, repo: HupuRepository, op: HupuScoreItem, myScore: Int) {
    val scope = rememberCoroutineScope()
    // Reset to the current score whenever myScore changes; 0 leaves every chip unselected.
    val pick = remember(myScore) { mutableIntStateOf(myScore) }
    val comment = remember { mutableStateOf("") }
    val pKey = playerKey(op)
    HuzaiHalfSheet(visible = st.scorePanelOpen.value, onDismiss = { st.scorePanelOpen.value = false }, heightFraction = 0.5f, zIndex = 5f) {
        Column(Modifier.padding(16.dp).navigationBarsPadding().imePadding(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("给 ${op.name} 打分", fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            // Two rows of five chips: 1–5 and 6–10.
            for (rowStart in listOf(1, 6)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (v in rowStart until rowStart + 5) Chip("$v", selected = pick.intValue == v, onClick = { pick.intValue = v })
                }
            }
            TextField(comment.value, { comment.value = it }, Modifier.fillMaxWidth(), placeholder = { Text("说点什么（可选）") }, colors = huzaiFieldColors())
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                val busy = st.scorePanelSubmitting.value
                // The range check blocks submitting while pick is still 0, and busy blocks a
                // second submit.
                Chip(if (busy) "提交中…" else "提交", selected = true, onClick = {
                    if (!busy && pick.intValue in 1..10) {
                        // Raised inside the click so the button shows its busy label on the next
                        // recomposition.
                        st.scorePanelSubmitting.value = true
                        val text = comment.value.trim()
                        scope.launch {
                            publishPlayerScore(op, pick.intValue, st.myScores, pKey, text, st.playerComments, repo, st.selfDetails,
                                st.scorePanelSubmitting, st.scorePanelOpen, st.playerSort)
                            // The text is cleared only if the panel ended up closed after
                            // publishing; otherwise it stays for another try.
                            if (!st.scorePanelOpen.value) comment.value = ""
                        }
                    }
                })
                // Cancelling is offered only when a score exists.
                if (myScore > 0) Chip("取消评分", onClick = {
                    if (!busy) {
                        st.scorePanelSubmitting.value = true
                        scope.launch { deletePlayerScore(op, st.myScores, pKey, repo, st.selfDetails, st.scorePanelSubmitting, st.scorePanelOpen) }
                    }
                })
            }
        }
    }
}

/** 回复框：回复评分评论（结果以账号的回答为准）。 */
@Composable
internal fun ScoreReplyBox(st: ScoreTabState) {
    val target = st.replyTarget.value ?: return
    // Replies are sent against the open player, so the box also hides when no player is open.
    val op = st.openedPlayer.value ?: return
    val scope = rememberCoroutineScope()
    // Keyed on the target, so picking another comment starts with empty text.
    val text = remember(target) { mutableStateOf("") }
    // zIndex 6 draws the box above the overlay pages and the score panel.
    Box(Modifier.fillMaxSize().zIndex(6f), contentAlignment = Alignment.BottomCenter) {
        Row(
            Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).navigationBarsPadding().imePadding().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            TextField(text.value, { text.value = it }, Modifier.weight(1f), placeholder = { Text("回复 ${target.userName}") }, colors = huzaiFieldColors())
            Spacer(Modifier.width(8.dp))
            Chip("发送", selected = true, onClick = {
                val content = text.value.trim()
                if (content.isNotEmpty()) scope.launch {
                    // The target's comment id is sent as the parent of the reply.
                    val pr = HupuAccount.publishScoreComment(op.bizType, op.bizId, content, target.commentId, "")
                    HuzaiToast.show(pr.error ?: "已回复")
                    // The box closes only on success; on error the typed text stays for another
                    // try.
                    if (pr.error == null) st.replyTarget.value = null
                }
            })
        }
    }
}
