/*
 * Turns a match card into a stats query and shows one NBA game's box score and play-by-play in an
 * overlay. NbaStatsPage first resolves the query's date and team pair to a game id through the
 * repository. It then fetches only the selected tab's data, gated by a refresh counter so each tab
 * fetches at most once per counter value. Live games bump that counter every 30 seconds. All page
 * state sits in one NbaStatsState remembered per query; NbaBoxTab and NbaPlayTab read it, and the
 * player picker sheet writes picks back into it. NbaQuarterBoard, NbaPlayLine and NbaPlayNoteLine
 * draw the score board and single play rows.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.HupuMatch
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.NbaPlay
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.SortBar
import kotlinx.coroutines.delay
import java.time.Instant
import java.time.ZoneId

/** 比赛卡片 → 技术统计页的查询：北京时间的比赛日与两队。 */
internal fun nbaStatsQuery(m: HupuMatch) = NbaStatsQuery(
    date = Instant.ofEpochMilli(m.startTimestamp).atZone(ZoneId.of("Asia/Shanghai")).toLocalDate().toString(),
    home = m.home?.name.orEmpty(), away = m.away?.name.orEmpty(),
    homeScore = m.home?.baseScore.orEmpty(), awayScore = m.away?.baseScore.orEmpty(),
    live = m.status == "INPROGRESS",
)

/** 一场 NBA 比赛的数据：数据统计（节分、球队统计、数据帝、球员 PK）与文字实录；进行中的比赛每 30 秒刷新。 */
@Composable
internal fun NbaStatsPage(query: NbaStatsQuery, repo: HupuRepository, onClose: () -> Unit) {
    // Keyed on query, so a different game gets fresh state; the tab selection below is remembered
    // without a key and carries over when the query changes.
    val st = remember(query) { NbaStatsState() }
    val tab = remember { mutableStateOf(NbaStatsTab.BOX) }
    // Date plus both team names identify the game; score and live are left out, so score changes
    // on the card do not trigger a new lookup.
    val key = "${query.date}|${query.away}|${query.home}"
    LaunchedEffect(key) {
        // Skips the lookup when st already holds the result for this key.
        if (st.resolvedKey != key) {
            st.resolving.value = true
            // Compares unordered team-name sets, so the game matches whichever side the listing
            // calls teamA; the first match on that date wins. No match leaves gameId null, which
            // later shows the empty hint instead of a spinner.
            st.gameId.value = repo.nbaGames(query.date).firstOrNull { setOf(it.teamA, it.teamB) == setOf(query.home, query.away) }?.gameId
            st.resolvedKey = key
            st.resolving.value = false
        }
    }
    // Reruns when the id resolves, the refresh counter rises or the tab changes; rk snapshots the
    // counter. Example: counter 3, BOX fetched and boxServed=3; switch to PLAY and pbp is fetched
    // with pbpServed=3; switch back and BOX is not fetched again until the counter moves.
    LaunchedEffect(st.gameId.value, st.refreshKey.intValue, tab.value) {
        val id = st.gameId.value ?: return@LaunchedEffect
        val rk = st.refreshKey.intValue
        st.loading.value = true
        if (tab.value == NbaStatsTab.BOX && st.boxServed != rk) {
            val box = repo.nbaBoxScore(id)
            // A failed fetch keeps the earlier box on screen; boxFailed alone does not blank it,
            // since the error view also needs box to be null.
            if (box != null) st.box.value = box
            st.boxFailed.value = box == null
            st.boxServed = rk
        }
        if (tab.value == NbaStatsTab.PLAY && st.pbpServed != rk) {
            val pbp = repo.nbaPlayByPlay(id)
            if (pbp != null) st.pbp.value = pbp
            st.pbpFailed.value = pbp == null
            st.pbpServed = rk
        }
        // Both flags reset after every run, including runs where the served marker made the fetch
        // a no-op.
        st.loading.value = false
        st.userPull.value = false
    }
    LaunchedEffect(query.live) {
        // Each 30 s tick raises the counter, which reruns the fetch effect for the visible tab;
        // the effect is cancelled when live changes or the page leaves composition.
        while (query.live) { delay(30_000); st.refreshKey.intValue++ }
    }
    // Title reads away, away score, colon, home score, home; the refresh action marks userPull and
    // raises the counter.
    NbaOverlayFrame("${query.away} ${query.awayScore} : ${query.homeScore} ${query.home}", onClose, z = 4f, actions = {
        Text("刷新", color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, modifier = Modifier.clip(RoundedCornerShape(50))
            .clickable { st.userPull.value = true; st.refreshKey.intValue++ }.padding(horizontal = 8.dp, vertical = 4.dp))
    }) {
        SortBar(NbaStatsTab.entries.map { SortTab(it.ordinal, it.label, it.name) }, tab.value.name) { tab.value = NbaStatsTab.valueOf(it) }
        // Error only when the last fetch for this tab failed and nothing was ever loaded for it.
        val failed = if (tab.value == NbaStatsTab.BOX) st.boxFailed.value && st.box.value == null else st.pbpFailed.value && st.pbp.value == null
        Box(Modifier.fillMaxSize()) {
            when {
                // Order matters: the spinner shows while resolving, or while loading a tab that
                // has no data yet and has not failed; then the no-game hint, then the error, then
                // content. A tab with old data keeps showing it during a refresh.
                st.resolving.value || (st.gameId.value != null && st.loading.value && !failed &&
                    (if (tab.value == NbaStatsTab.BOX) st.box.value == null else st.pbp.value == null)) ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                st.gameId.value == null -> NbaEmptyHint(tab.value)
                // Retry raises the counter, so the served marker no longer matches and the current
                // tab fetches again.
                failed -> ErrorRetry { st.refreshKey.intValue++ }
                tab.value == NbaStatsTab.BOX -> NbaBoxTab(st)
                else -> NbaPlayTab(st)
            }
        }
    }
    // Once a pick has been opened, the sheet stays composed with the last triple and pickSide
    // decides visibility; pickSide 0 writes the away pick, any other side value the home pick, and
    // -1 hides it.
    st.lastPickSheet?.let { (stats, title, selected) ->
        NbaPlayerPickerSheet(
            visible = st.pickSide >= 0, title = title, stats = stats, selected = selected,
            onSelect = { name -> if (st.pickSide == 0) st.pkAway = name else st.pkHome = name; st.pickSide = -1 },
            onDismiss = { st.pickSide = -1 },
        )
    }
}

@Composable
private fun NbaBoxTab(st: NbaStatsState) {
    // Nothing is drawn until a box score exists.
    val box = st.box.value ?: return
    val away = box.away
    val home = box.home
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { NbaQuarterBoard(box.awayName, box.awayQuarters, box.awayTotal, box.homeName, box.homeQuarters, box.homeTotal) }
        // If either side's player stats are missing, only the quarter board and the empty hint
        // show.
        if (away == null || home == null) item(content = NbaStatsPageSingletons.boxScoreEmptyHint)
        else {
            item { NbaTeamStatsCard(away, home, box.awayName, box.homeName) }
            item { NbaStatKingsCard(away, home) }
            item {
                // A blank pick falls back to nbaTopScorer for that side; opening a picker stores
                // that side's stats, name and current pick, then sets pickSide.
                val awayPick = st.pkAway.ifBlank { nbaTopScorer(away) }
                val homePick = st.pkHome.ifBlank { nbaTopScorer(home) }
                NbaPlayerPkCard(away, home, awayPick, homePick,
                    onPickAway = { st.lastPickSheet = Triple(away, box.awayName, awayPick); st.pickSide = 0 },
                    onPickHome = { st.lastPickSheet = Triple(home, box.homeName, homePick); st.pickSide = 1 })
            }
        }
    }
}

@Composable
private fun NbaPlayTab(st: NbaStatsState) {
    val pbp = st.pbp.value ?: return
    // 节次变化处插入节标题（Int），其余为一条条实录
    val items: List<Any> = remember(pbp) {
        // A quarter number (Int) goes before the first play and before each play whose quarter
        // differs from the previous one; plays in quarters 1,1,2 give [1, p0, p1, 2, p2].
        buildList { pbp.plays.forEachIndexed { i, p -> if (i == 0 || pbp.plays[i - 1].quarter != p.quarter) add(p.quarter); add(p) } }
    }
    val baseline = remember { mutableIntStateOf(-1) }
    val atBottom = remember { mutableStateOf(true) }
    // items.size + 1 counts the head item in front of the entries; the collector gets baseline and
    // atBottom, and the scroll effect below reads atBottom.
    LaunchedEffect(st.playList) {
        snapshotFlow { (items.size + 1) to (st.playList.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) }
            .collect(NbaPlayByPlayCollector<Any>(1, baseline, atBottom))
    }
    LaunchedEffect(items.size) {
        if (items.isEmpty()) return@LaunchedEffect
        // The first non-empty load jumps to the last entry (index items.size, since the head is
        // index 0) without animation; later growth is followed only while atBottom is true, so a
        // reader scrolled up stays put.
        if (!st.playPositioned) { st.playList.scrollToItem(items.size); st.playPositioned = true }
        else if (atBottom.value) st.playList.animateScrollToItem(items.size)
    }
    LazyColumn(
        Modifier.fillMaxSize(), state = st.playList,
        contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 40.dp),
    ) {
        item(key = "head") {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                NbaQuarterBoard(pbp.awayName, pbp.awayQuarters, pbp.awayTotal, pbp.homeName, pbp.homeQuarters, pbp.homeTotal)
                val info = listOf(pbp.startText, pbp.durationText, pbp.arenaText, pbp.attendanceText).filter { it.isNotBlank() }
                if (info.isNotEmpty()) Text(info.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        }
        if (items.isEmpty()) item { NbaEmptyHint(NbaStatsTab.PLAY) }
        // Plays are keyed "p" plus id and quarter headers "q" plus the number, keeping keys stable
        // across refreshes.
        items(items.size, NbaPlayByPlayKeyAt({ if (it is NbaPlay) "p${it.id}" else "q$it" }, items),
            NbaPlayByPlayContentTypeAt(NbaPlayByPlayDefaultContentType, items)) { NbaPlayByPlayItemContent(items)(this, it) }
    }
}

/** 节分表：客队在上、主队在下，各节与总分。 */
@Composable
private fun NbaQuarterBoard(awayName: String, awayQ: List<String>, awayTotal: String, homeName: String, homeQ: List<String>, homeTotal: String) {
    // Column count is the longer quarter list; the shorter row is padded with blanks by getOrElse.
    val n = maxOf(awayQ.size, homeQ.size)
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f)).padding(horizontal = 14.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        @Composable
        fun line(name: String, cells: List<String>, total: String, head: Boolean = false) = Row {
            val color = if (head) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface
            Text(name, Modifier.weight(1f), color = color, fontSize = 13.sp, maxLines = 1)
            List(n) { cells.getOrElse(it) { "" } }.forEach { Text(it, Modifier.width(32.dp), color = color, fontSize = 13.sp, textAlign = TextAlign.Center) }
            Text(total, Modifier.width(40.dp), color = color, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
        }
        // Header cells are 1 to 4, then 加时 for each extra column; n=6 gives 1,2,3,4,加时,加时.
        line("", List(n) { if (it < 4) "${it + 1}" else "加时" }, "总分", head = true)
        line(awayName, awayQ, awayTotal)
        line(homeName, homeQ, homeTotal)
    }
}

/** 没有数据时的提示。 */
@Composable
internal fun NbaEmptyHint(tab: NbaStatsTab) {
    Text(
        if (tab == NbaStatsTab.BOX) "暂无技术统计" else "暂无文字实录",
        Modifier.fillMaxWidth().padding(top = 48.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center,
    )
}

/** 一条实录：时间、球队、内容、比分；重要事件用主色加粗。 */
@Composable
fun NbaPlayLine(play: NbaPlay) {
    // Important plays use the primary colour and semibold for both text and score; time and team
    // stay grey.
    val color = if (play.important) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    val weight = if (play.important) FontWeight.SemiBold else FontWeight.Normal
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.Top) {
        Text(play.time, Modifier.width(48.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        Text(play.team, Modifier.width(64.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, maxLines = 1)
        Text(play.text, Modifier.weight(1f), color = color, fontSize = 13.sp, fontWeight = weight)
        Text(play.score, Modifier.padding(start = 8.dp), color = color, fontSize = 12.sp, fontWeight = weight)
    }
}

/** 说明行（节开始、结束等）：居中灰字。 */
@Composable
fun NbaPlayNoteLine(play: NbaPlay) {
    // Blank text or score is dropped before joining with two spaces, so a note with no score shows
    // just its text.
    Text(
        listOf(play.text, play.score).filter { it.isNotBlank() }.joinToString("  "),
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp, textAlign = TextAlign.Center,
    )
}
