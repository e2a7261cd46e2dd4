/*
 * Shows a full-screen overlay of football ranking boards that slides in from the right. Each board
 * is a competition's standings, a player ranking or a team ranking. The competition, the board
 * mode and the metric together make a string key. A LaunchedEffect keyed on those three values
 * tries four sources in order: the in-composition map of boards, the memory cache, the disk cache
 * and then the network. Every non-empty parse goes through the warm-up step before it is shown.
 * Rendering chooses among a skeleton, a retry view, a mixed bracket-and-table list or plain
 * tables.
 */
package com.java.myapplication.ui.pages

import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.java.myapplication.data.DQ_COMPETITIONS
import com.java.myapplication.data.DQ_PERSON_METRICS
import com.java.myapplication.data.DQ_TEAM_METRICS
import com.java.myapplication.data.DqBracketStage
import com.java.myapplication.data.DqDiskCache
import com.java.myapplication.data.DqKnockout
import com.java.myapplication.data.DqRankApi
import com.java.myapplication.data.DqRankCache
import com.java.myapplication.data.DqRankParser
import com.java.myapplication.data.DqSection
import com.java.myapplication.data.NbaColWidthCache
import com.java.myapplication.data.NbaColWidthMeasurer
import com.java.myapplication.data.NbaRankTable
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.ChipAutoCenterRow
import com.java.myapplication.ui.components.ChipSlot
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.SortBar
import com.java.myapplication.ui.components.rememberChipAutoCenter
import com.java.myapplication.ui.glass.FrostedHeaderLayout
import com.java.myapplication.ui.theme.isAppDarkTheme

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 页面已显示时，切换榜单前稍等再替换数据
private const val SWITCH_SETTLE_MS = 200L

/**
 * The exit slide has to finish before onClose runs, and the predictive back gesture drives the
 * same progress value as the top bar's back button.
 */
@Composable
fun DqRankOverlay(
    title: String = "足球数据",
    onClose: () -> Unit,
    zIndex: Float = 6f,
) {
    // Pairs SecondaryPage.enter with exit on dispose, so the two calls stay balanced for as long
    // as this overlay is composed.
    DisposableEffect(Unit) {
        SecondaryPage.enter()
        onDispose { SecondaryPage.exit() }
    }

    // closing only ever goes from false to true here, and that change starts the slide-out effect
    // below.
    var closing by remember { mutableStateOf(false) }
    // Runs from 0 (off screen) to 1 (fully shown), and the layer is shifted by (1 - progress) *
    // width. For example, 0.25 on a 400px-wide page shifts it 300px to the right.
    val progress = remember { Animatable(0f) }

    // 进场滑入
    LaunchedEffect(Unit) { progress.animateTo(1f, tween(280)) }
    // 关闭：先滑出再回调
    LaunchedEffect(closing) {
        // The effect also runs once at start with closing false and does nothing then. onClose is
        // called only after the 280ms slide-out completes.
        if (closing) {
            progress.animateTo(0f, tween(280))
            onClose()
        }
    }

    // A back gesture that arrives while the overlay is already closing is drained with a no-op
    // collector, so it cannot move the page a second time.
    PredictiveBackHandler { backEvents ->
        if (closing) {
            backEvents.collect(DqRankBackNoOp)
            return@PredictiveBackHandler
        }
        try {
            // Collection returns normally only when the gesture is committed. The page then
            // finishes sliding out in 120ms, and setting closing calls onClose through the effect
            // above.
            backEvents.collect(DqRankBackProgress(progress))
            progress.animateTo(0f, tween(120))
            closing = true
        } catch (e: CancellationException) {
            // 手势取消：回弹到完全显示
            withContext(NonCancellable) { progress.animateTo(1f, tween(120)) }
            // The spring-back runs under NonCancellable so it can complete inside a cancelled
            // coroutine, and rethrowing keeps the cancellation visible to the handler.
            throw e
        }
    }

    // Shared by the warm-up calls and the retry button. It lives as long as this composition, so
    // it is not cancelled when the board key changes.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    val compIdx = remember { mutableIntStateOf(0) }
    // personKey and teamKey are kept apart, so moving between the player and team boards keeps
    // each board's chosen metric.
    val modeIdx = remember { mutableIntStateOf(0) }   // 0积分榜 1球员榜 2球队榜
    val personKey = remember { mutableStateOf(DQ_PERSON_METRICS.first().key) }
    val teamKey = remember { mutableStateOf(DQ_TEAM_METRICS.first().key) }

    // 子榜切换
    val subTabs = listOf(SortTab(0, "积分榜", "standings"), SortTab(1, "球员榜", "players"), SortTab(2, "球队榜", "teams"))
    val activeKey = when (modeIdx.intValue) { 0 -> "standings"; 1 -> "players"; else -> "teams" }

    // DQ_COMPETITIONS must be non-empty, because compIdx starts at 0 and always indexes it
    // directly.
    val comp = DQ_COMPETITIONS[compIdx.intValue]
    val curMetric = if (modeIdx.intValue == 1) personKey.value else teamKey.value
    // Standings keys omit the metric. With comp.id "c" and metric "m", mode 0 gives "c_0" and mode
    // 1 gives "c_1_m".
    val key = comp.id + "_" + modeIdx.intValue + if (modeIdx.intValue == 0) "" else "_" + curMetric

    // 已渲染的榜单，按 key 存
    val cache = remember { mutableStateMapOf<String, DqSection>() }
    // 上一份已显示的键，用于容量裁剪
    var lastShownKey by remember { mutableStateOf("") }
    // Held as State objects as well as delegated vars, so the retry path can change the same
    // loading and failed flags this function reads.
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val failedState = remember { mutableStateOf(false) }
    var failed by failedState
    // 是否已经显示过第一份有效数据
    var hasShown by remember { mutableStateOf(false) }

    // 后台预热
    fun warmUp(sec: DqSection) = overlayWarmUp(density, scope, sec)

    /**
     * 提交一份已解析好的榜单：页面已显示时先稍等再替换；
     * 容量裁剪：只留当前 + 上一份。
     */
    suspend fun commit(sec: DqSection) {
        // Once a board is on screen, the previous board stays visible for SWITCH_SETTLE_MS before
        // it is replaced.
        if (hasShown) delay(SWITCH_SETTLE_MS)
        cache[key] = sec
        // Trimming starts only above two entries. With A and B cached, lastShownKey B and a new
        // commit of C, the keep set is {C, B} and A is removed.
        if (cache.size > 2) {
            val keep = setOf(key, lastShownKey)
            cache.keys.filter { it !in keep }.forEach { cache.remove(it) }
        }
        lastShownKey = key
        loading = false
        hasShown = true
    }

    // The effect's keys are exactly the parts of key, so any chip change cancels the load in
    // progress and starts one for the new board.
    LaunchedEffect(comp.id, modeIdx.intValue, curMetric) {
        // Parsing runs off the main thread. Mode 0 yields brackets plus tables, while modes 1 and
        // 2 wrap a single ranking in a DqSection.
        suspend fun parseSection(body: String): DqSection = withContext(Dispatchers.Default) {
            when (modeIdx.intValue) {
                0 -> DqRankParser.parseStandingSection(body)
                1 -> DqSection(DqRankParser.parsePersonRanking(body))
                else -> DqSection(DqRankParser.parseTeamRanking(body))
            }
        }

        // A board already rendered is shown at once, with no entry delay, disk read or network
        // call, and clears a failure left by the board before it.
        failed = false
        cache[key]?.let { loading = false; return@LaunchedEffect }
        // 首次进入先等进场动画
        if (!hasShown) delay(240L)

        // 内存缓存
        val warm = DqRankCache.get(key)
        if (warm != null) {
            warmUp(warm)
            commit(warm)
            return@LaunchedEffect
        }
        // Set only on a full miss. Because cache[key] is still null, the content area shows the
        // skeleton.
        loading = true
        // 1) 磁盘秒出
        var diskShown = false
        // A disk body that parses to no tables and no stages counts as a miss, and control falls
        // through to the network.
        DqDiskCache.read(key)?.let { body ->
            val sec = parseSection(body)
            if (sec.tables.isNotEmpty() || sec.stages.isNotEmpty()) {
                warmUp(sec)
                diskShown = true
                // 页面尚未显示过则直接显示，否则照常提交（稍等后替换当前榜单）
                if (!hasShown) {
                    cache[key] = sec; loading = false; hasShown = true
                } else commit(sec)
            }
        }
        // 2) 再拉网络
        val body = when (modeIdx.intValue) {
            0 -> DqRankApi.standing(comp.id)
            1 -> DqRankApi.personRanking(comp.id, curMetric)
            else -> DqRankApi.teamRanking(comp.id, curMetric)
        }
        // A network failure marks the tab failed only when nothing came from disk. A disk copy
        // already on screen stays.
        if (body == null) {
            if (!diskShown) { failed = true; loading = false }
            return@LaunchedEffect
        }
        val sec = parseSection(body)
        // Only a non-empty parse is written to disk and memory, so an empty response never
        // overwrites an earlier good body.
        if (sec.tables.isNotEmpty() || sec.stages.isNotEmpty()) {
            DqDiskCache.write(key, body)
            DqRankCache.put(key, sec)
            warmUp(sec)   // 网络数据同样先预热
            // If the disk copy is on screen, the fresh data replaces it in place, with no settle
            // delay and no trim.
            if (diskShown && cache[key] != null) { cache[key] = sec; loading = false }
            else commit(sec)
        } else {
            // When the network returns an empty board and disk had nothing, the tab is marked
            // failed. When disk had a board, it stays on screen.
            if (!diskShown) { failed = true; loading = false }
        }
    }

    // The horizontal shift is applied in the graphics layer, so the slide animates without a
    // relayout. The top bar's back button starts closing only once.
    FrostedHeaderLayout(
        modifier = Modifier
            .fillMaxSize()
            .zIndex(zIndex)
            .graphicsLayer { translationX = (1f - progress.value) * size.width },
        header = { CenteredTopBar(title, { if (!closing) closing = true }) },
    ) { paddingTop ->
        Column(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(top = paddingTop)
                .padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(4.dp))

            val compRow = rememberChipAutoCenter()
            ChipAutoCenterRow(
                state = compRow,
                selectedIndex = compIdx.intValue,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Tapping a chip changes compIdx, which changes key and restarts the load effect.
                DQ_COMPETITIONS.forEachIndexed { index, c ->
                    ChipSlot(compRow, index) {
                        Chip(label = c.name, selected = compIdx.intValue == index) {
                            compIdx.intValue = index
                        }
                    }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Any key other than "standings" or "players" maps to mode 2.
            SortBar(subTabs, activeKey, Modifier, 0.dp, 0.dp) { k ->
                modeIdx.intValue = when (k) {
                    "standings" -> 0; "players" -> 1; else -> 2
                }
            }

            // The metric row appears only for the player and team boards. Its list and its
            // selection switch together with the mode.
            if (modeIdx.intValue != 0) {
                val metrics = if (modeIdx.intValue == 1) DQ_PERSON_METRICS else DQ_TEAM_METRICS
                val curK = if (modeIdx.intValue == 1) personKey.value else teamKey.value
                // The selected index is -1 when the stored key is not in the list, and that value
                // is passed on unchanged.
                val selIdx = metrics.indexOfFirst { it.key == curK }
                val metricRow = rememberChipAutoCenter()
                Spacer(Modifier.height(8.dp))
                ChipAutoCenterRow(
                    state = metricRow,
                    selectedIndex = selIdx,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    metrics.forEachIndexed { index, m ->
                        ChipSlot(metricRow, index) {
                            Chip(
                                label = m.label,
                                selected = curK == m.key,
                            ) { if (modeIdx.intValue == 1) personKey.value = m.key else teamKey.value = m.key }
                        }
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            Box(Modifier.fillMaxSize()) {
                // The failed flag is checked before cached data, so a failure on this tab hides
                // any board stored under the same key.
                val data = cache[key]
                when {
                    // Retry goes around the load effect through loadDqRank: only a non-empty parse
                    // is stored, and the tab is marked failed again otherwise.
                    failed -> FailureView {
                        // Uses the key, competition and metric current at the moment of the tap,
                        // and runs outside the load effect.
                        scope.launch { loadDqRank(cache, key, comp, curMetric, failedState, loadingState, modeIdx, density, scope) }
                    }

                    // 未就绪一律骨架
                    data == null -> NbaTableSkeleton()
                    // 积分榜：淘汰赛阶梯 + 表格（混合渲染）
                    data.stages.isNotEmpty() -> DqMixedView(data)
                    else -> NbaTablesView(data.tables, true)
                }
            }
        }
    }
}

/**
 * 积分榜混合渲染：每个淘汰赛阶段一张卡在前，分段表格在后。
 */
@Composable
private fun DqMixedView(sec: DqSection) {
    // Light theme uses a fixed grey card colour, and dark theme uses the scheme's surfaceVariant.
    val cardBg = if (!isAppDarkTheme()) Color(0xFFEEF0F3) else MaterialTheme.colorScheme.surfaceVariant
    // The navigation-bar inset is added to the bottom padding, so the last card can scroll clear
    // of the system bar.
    val navInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp + navInset),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // All bracket stages come first, then every table, in one lazy list.
        items(sec.stages.size) { idx -> BracketStageCard(sec.stages[idx], cardBg) }
        items(sec.tables.size) { idx ->
            val t = sec.tables[idx]
            Column {
                if (t.title.isNotBlank()) {
                    Text(t.title, Modifier.padding(start = 4.dp, bottom = 6.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                }
                DqTableCard(t, cardBg)
            }
        }
    }
}

@Composable
private fun BracketStageCard(stage: DqBracketStage, cardBg: Color) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(cardBg),
    ) {
        Text(
            stage.title,
            Modifier.padding(start = 14.dp, end = 14.dp, top = 12.dp, bottom = 6.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
        // A hairline divider is drawn between matches but never after the last one.
        stage.matches.forEachIndexed { i, m ->
            KnockedRow(m)
            if (i != stage.matches.lastIndex) {
                Box(Modifier.fillMaxWidth().padding(horizontal = 14.dp).height(0.5.dp)
                    .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f)))
            }
        }
        Spacer(Modifier.height(6.dp))
    }
}

@Composable
private fun KnockedRow(m: DqKnockout) {
    val win = MaterialTheme.colorScheme.onSurface
    val lose = MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The winning side is drawn bold in onSurface. A side is dimmed only when the other side
        // is marked the winner, so a match with no winner keeps both names in onSurface.
        Text(
            m.home,
            Modifier.weight(1f),
            color = if (m.homeWin) win else (if (m.awayWin) lose else win),
            fontSize = 14.sp,
            fontWeight = if (m.homeWin) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.End,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Box(Modifier.width(84.dp), contentAlignment = Alignment.Center) {
            // A blank score shows as a dash, so the centre column never renders empty.
            Text(
                m.score.ifBlank { "–" },
                color = MaterialTheme.colorScheme.primary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
        Text(
            m.away,
            Modifier.weight(1f),
            color = if (m.awayWin) win else (if (m.homeWin) lose else win),
            fontSize = 14.sp,
            fontWeight = if (m.awayWin) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 榜单表卡片：列宽自适应、可横向滚动 */
@Composable
private fun DqTableCard(
    table: NbaRankTable,
    cardBg: Color,
) {
    val density = LocalDensity.current
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        val containerW = maxWidth
        // Widths are recomputed only when the table or the available width changes.
        val widths = remember(table, containerW) { dqWidths(table, containerW, density.density) }
        // Looks for the first team-name or player-name header and uses column 1 when none matches.
        // That column is start-aligned and bold.
        val nameIdx = table.headers.indexOfFirst { it == "队名" || it == "球员" || it == "球队" }.let { if (it < 0) 1 else it }
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(cardBg)
                .horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top,
        ) {
            Column {
                Row(Modifier.height(42.dp), verticalAlignment = Alignment.CenterVertically) {
                    table.headers.forEachIndexed { i, h ->
                        DqCell(h, widths.getOrElse(i) { 56.dp }, alignStart = i == nameIdx, header = true)
                    }
                }
                table.rows.forEach { row ->
                    Row(Modifier.height(42.dp), verticalAlignment = Alignment.CenterVertically) {
                        row.forEachIndexed { i, v ->
                            DqCell(v, widths.getOrElse(i) { 56.dp }, alignStart = i == nameIdx, bold = i == 0 || i == nameIdx)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun DqCell(text: String, width: Dp, alignStart: Boolean, header: Boolean = false, bold: Boolean = false) {
    // Header cells use a smaller, medium-weight, dimmed style. Every cell is one line with an
    // ellipsis, which matches the fixed 42dp rows.
    Text(
        text,
        Modifier.width(width).padding(horizontal = 10.dp),
        color = if (header) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
        fontSize = if (header) 12.sp else 13.sp,
        fontWeight = if (header) FontWeight.Medium else if (bold) FontWeight.SemiBold else FontWeight.Normal,
        textAlign = if (alignStart) TextAlign.Start else TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

/** 列宽：实测宽度 + 内边距，钳到 [44,168] dp，不足容器宽时均分补齐 */
private fun dqWidths(table: NbaRankTable, containerW: Dp, density: Float): List<Dp> {
    // Measured pixel widths are cached per table key, so measuring happens once per table. The
    // 20dp of padding matches DqCell's 10dp on each side.
    if (table.headers.isEmpty()) return emptyList()
    val cacheKey = NbaColWidthCache.key(table)
    val cols = NbaColWidthCache.get(cacheKey) ?: NbaColWidthMeasurer
        .computePx(table, 11f, 12f, density)
        .also { NbaColWidthCache.put(cacheKey, it) }
    val pad = 20f * density
    // At density 2, a 60px measurement becomes (60 + 40) / 2 = 50dp, which then passes the clamp
    // unchanged.
    val widthsDp = cols.map { ((it + pad) / density).dp }
    val clamped = widthsDp.map { it.coerceIn(44.dp, 168.dp) }
    val total = clamped.fold(0.dp) { acc, d -> acc + d }
    // Spare width is shared evenly. Columns totalling 300dp in a 360dp container each gain 20dp,
    // while a total wider than the container keeps the clamped widths and scrolls.
    return if (total < containerW && clamped.isNotEmpty()) {
        val extra = (containerW - total) / clamped.size
        clamped.map { it + extra }
    } else clamped
}

/**
 * Shows the no-data message with a pill-shaped tappable retry label under it.
 */
@Composable
private fun FailureView(onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(top = 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("这个赛事暂无榜单数据", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        Text(
            "点击重试",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .clickable(onClick = onRetry)
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
