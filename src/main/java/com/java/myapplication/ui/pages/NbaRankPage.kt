/*
 * Wraps the score overlay frame for NBA sub-pages and shows NBA standings and stat leaderboards.
 * NbaOverlayFrame passes enter, back-gesture progress, ignored back events and reset to the
 * NbaRankOverlay helpers. NbaRankOverlay derives one tab key from mode, standings grouping,
 * ranking kind and metric. Each key's tables live in a state map, are seeded from NbaRankCache and
 * are fetched only when both are empty. A non-empty fetch result is written back to NbaRankCache
 * and its column widths are measured ahead of display.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.NBA_PLAYER_METRICS
import com.java.myapplication.data.NbaRankCache
import com.java.myapplication.data.NbaRankTable
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.ChipAutoCenterRow
import com.java.myapplication.ui.components.ChipSlot
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.SortBar
import com.java.myapplication.ui.components.rememberChipAutoCenter
import kotlinx.coroutines.launch

/** NBA 二级页外框：评分页的外框，返回手势用本页的收集器；离开组合时退出二级页一次。 */
@Composable
internal fun NbaOverlayFrame(
    title: String,
    onClose: () -> Unit,
    z: Float = 6f,
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) = ScoreOverlayFrame(
    z = z, title = title, onClosed = onClose,
    // 退出只交给 NbaRankOverlayOnDispose：清掉 entered，关闭动画结束时外框不再另外退出
    onEnter = { it.value = false; NbaRankOverlayOnDispose() },
    backProgress = { NbaRankOverlayProgressCollector(it) }, backIgnore = NbaRankOverlayIgnoreBack,
    reset = { nbaRankOverlaySnapOpen(it) }, actions = actions, content = content,
)

/** NBA 数据：排名（东西部 / 赛区）与数据榜（球员按维度 / 球队），表格可按列排序；每个 tab 缓存 10 分钟。 */
@Composable
fun NbaRankOverlay(repo: HupuRepository, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current.density
    val mode = remember { mutableIntStateOf(0) }            // 0 排名 1 数据
    val standKey = remember { mutableStateOf("conference") } // conference / division
    val rankKey = remember { mutableStateOf("players") }     // players / teams
    val metric = remember { mutableStateOf(NBA_PLAYER_METRICS.first().key) }
    val rendered = remember { mutableStateMapOf<String, List<NbaRankTable>>() }
    val failed = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(false) }
    // One key per visible table set: mode 0 with division gives "stand_division"; mode 1 players
    // gives "players_" plus the metric key; mode 1 teams gives "teams" whatever the metric.
    val tabKey = when {
        mode.intValue == 0 -> "stand_${standKey.value}"
        rankKey.value == "players" -> "players_${metric.value}"
        else -> "teams"
    }
    // load uses the tabKey of the composition that defined it; after fetchNbaRankTab, a non-empty
    // list under that key is cached and its column widths warmed with the current density, while
    // an empty or missing list is not cached.
    suspend fun load() {
        fetchNbaRankTab(repo, rendered, tabKey, failed, loading, mode, standKey, rankKey, metric)
        rendered[tabKey]?.takeIf { it.isNotEmpty() }?.let { NbaRankCache.put(tabKey, it); warmNbaColWidthCache(it, density) }
    }
    LaunchedEffect(tabKey) {
        failed.value = false
        // Looks in the in-memory map first, then NbaRankCache, then the network; failed is cleared
        // on every key change so one tab's error does not show on another.
        if (rendered[tabKey].isNullOrEmpty()) NbaRankCache.get(tabKey)?.let { rendered[tabKey] = it } ?: load()
    }
    NbaOverlayFrame("NBA数据", onClose) {
        Column(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            SortBar(listOf(SortTab(0, "排名", "0"), SortTab(1, "数据", "1")), "${mode.intValue}", Modifier, 0.dp, 0.dp) {
                mode.intValue = it.toInt()
            }
            if (mode.intValue == 0) {
                SortBar(listOf(SortTab(0, "东西部", "conference"), SortTab(1, "赛区", "division")), standKey.value, Modifier, 0.dp, 0.dp) {
                    standKey.value = it
                }
            } else {
                SortBar(listOf(SortTab(0, "球员", "players"), SortTab(1, "球队", "teams")), rankKey.value, Modifier, 0.dp, 0.dp) {
                    rankKey.value = it
                }
                if (rankKey.value == "players") {
                    val row = rememberChipAutoCenter()
                    // The selected metric's index drives auto-centering of the chip row; it is -1
                    // if the metric key is not in the list.
                    ChipAutoCenterRow(row, NBA_PLAYER_METRICS.indexOfFirst { it.key == metric.value },
                        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        NBA_PLAYER_METRICS.forEachIndexed { i, m ->
                            ChipSlot(row, i) { Chip(m.label, selected = m.key == metric.value) { metric.value = m.key } }
                        }
                    }
                }
            }
            Spacer(Modifier.height(10.dp))
            Box(Modifier.fillMaxSize()) {
                val data = rendered[tabKey]
                when {
                    // Retry runs in the composition scope, not the effect, so switching tabs does
                    // not cancel it.
                    failed.value -> ErrorRetry { scope.launch { load() } }
                    // The skeleton also stays up when a fetch ended empty without failing.
                    data.isNullOrEmpty() -> NbaTableSkeleton()
                    else -> NbaTablesView(data, mode.intValue != 0)
                }
            }
        }
    }
}
