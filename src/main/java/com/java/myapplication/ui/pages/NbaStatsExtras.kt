/*
 * Builds the NBA game-stats cards: a head-to-head player comparison with a player picker sheet, a
 * per-stat leaders card, and a team totals comparison. Every card reads NbaTeamStats through the
 * same helpers. nbaAllRows flattens each section's player rows, nbaColumns takes the first
 * section's column names, and nbaCellOf turns a column name into a cell string. Each card's rows
 * come from an NbaStatSpec list whose score turns a cell into a number for comparison, so changing
 * what a card shows means editing its spec list. PkCompareRow is shared by the player and team
 * cards and decides the highlighted side and the bar lengths from those scores.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.NbaPlayerRow
import com.java.myapplication.data.NbaTeamStats
import com.java.myapplication.ui.components.HuzaiHalfSheet
import com.java.myapplication.ui.components.HupuIcons
import java.util.Locale

/**
 * Parses a signed numeric cell and drops any "+", so " +5 " gives 5.0; text that is not a number,
 * including a blank, gives null.
 */
fun nbaNum(s: String): Double? = s.trim().replace("+", "").toDoubleOrNull()

// ---------- 球员 PK：两队各选一名球员逐项对比 ----------

fun nbaMadeAttempted(s: String): Pair<Int, Int>? {
    // Splits a made-attempted cell such as "7-15" into (7, 15); a cell without exactly one dash,
    // or with a side that is not an integer, gives null, so "-3" gives null because its first part
    // is empty.
    val parts = s.trim().split('-')
    if (parts.size != 2) return null
    val m = parts[0].trim().toIntOrNull() ?: return null
    val a = parts[1].trim().toIntOrNull() ?: return null
    return m to a
}

/**
 * "7-15" gives 7*100/15 ≈ 46.67; "0-0" gives null rather than dividing by zero, so that stat
 * counts as having no value when compared.
 */
fun nbaShootingPct(s: String): Double? {
    val (m, a) = nbaMadeAttempted(s) ?: return null
    return if (a > 0) m.toDouble() * 100.0 / a else null
}

/**
 * Formats "7-15" as "46.7%(7-15)"; Locale.US keeps the decimal point a dot, and unparsable cells
 * or zero attempts return the input unchanged.
 */
fun nbaPctDisplay(s: String): String {
    val pair = nbaMadeAttempted(s)
    return if (pair != null && pair.second > 0) {
        val (m, a) = pair
        "%.1f%%(%d-%d)".format(Locale.US, m.toDouble() * 100.0 / a, m, a)
    } else s
}

/**
 * Rows of the player PK card in display order; the first argument is the column looked up and the
 * second the shown label. The three shooting rows use NbaBarMode.PCT, so their bars show the
 * percentage itself rather than each side's share.
 */
val NbaPkSpecs: List<NbaStatSpec> = listOf(
    NbaStatSpec("得分", "得分", NbaPkNum),
    NbaStatSpec("篮板", "篮板", NbaPkNum),
    NbaStatSpec("助攻", "助攻", NbaPkNum),
    NbaStatSpec("抢断", "抢断", NbaPkNum),
    NbaStatSpec("封盖", "封盖", NbaPkNum),
    NbaStatSpec("失误", "失误", NbaPkNum),
    NbaStatSpec("投篮", "投篮", NbaPkShootingPct, bar = NbaBarMode.PCT),
    NbaStatSpec("三分", "3分", NbaPkShootingPct, bar = NbaBarMode.PCT),
    NbaStatSpec("罚球", "罚球", NbaPkShootingPct, bar = NbaBarMode.PCT),
)

/**
 * Null stats or null sections give an empty list.
 */
fun nbaAllRows(stats: NbaTeamStats?): List<NbaPlayerRow> =
    stats?.sections?.flatMap { it.rows }.orEmpty()

/**
 * Only the first section's columns are taken, yet nbaCellOf applies them to rows from every
 * section, so all sections must share one column order for lookups to land on the right cell.
 */
fun nbaColumns(stats: NbaTeamStats?): List<String> =
    stats?.sections?.firstOrNull()?.columns.orEmpty()

/**
 * An unknown column, or a row shorter than the column list, gives an empty string instead of
 * throwing.
 */
fun nbaCellOf(row: NbaPlayerRow, columns: List<String>, col: String): String {
    val i = columns.indexOf(col)
    return if (i >= 0 && i < row.values.size) row.values[i] else ""
}

/**
 * Picks the player with the highest numeric "得分" cell; non-numeric cells rank as negative
 * infinity, ties keep the earlier row, and no rows give an empty string.
 */
fun nbaTopScorer(stats: NbaTeamStats?): String {
    val columns = nbaColumns(stats)
    return nbaAllRows(stats).maxByOrNull {
        nbaCellOf(it, columns, "得分").toDoubleOrNull() ?: Double.NEGATIVE_INFINITY
    }?.name.orEmpty()
}

/**
 * Compares one away player (left) with one home player (right), row by row, through NbaPkSpecs.
 * The picks are names held by the caller, and tapping a team line calls onPickAway or onPickHome.
 * Each side reads cells with its own team's columns, so the two teams' column orders may differ.
 * If either team has no player rows, the card returns before drawing anything.
 */
@Composable
fun NbaPlayerPkCard(
    away: NbaTeamStats,
    home: NbaTeamStats,
    awayPick: String,
    homePick: String,
    onPickAway: () -> Unit,
    onPickHome: () -> Unit,
) {
    val awayColumns = nbaColumns(away)
    val homeColumns = nbaColumns(home)
    val awayPlayers = nbaAllRows(away)
    val homePlayers = nbaAllRows(home)
    // 按名字找选中的球员，找不到时取各队第一位
    val leftRow = awayPlayers.firstOrNull { it.name == awayPick }
        ?: awayPlayers.firstOrNull() ?: return
    val rightRow = homePlayers.firstOrNull { it.name == homePick }
        ?: homePlayers.firstOrNull() ?: return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        NbaSectionTitle("球员 PK")
        Row(verticalAlignment = Alignment.Top) {
            PkPlayerHeader(leftRow.name, away.teamName, Modifier.weight(1f), Alignment.Start, onPickAway)
            PkPlayerHeader(rightRow.name, home.teamName, Modifier.weight(1f), Alignment.End, onPickHome)
        }
        // Both rows are read with the same column name; the raw cell text is shown unchanged, and
        // spec.score gives the number used for highlighting and bars.
        NbaPkSpecs.forEach { spec ->
            val l = nbaCellOf(leftRow, awayColumns, spec.col)
            val r = nbaCellOf(rightRow, homeColumns, spec.col)
            PkCompareRow(spec, l, spec.score(l), r, spec.score(r))
        }
    }
}

/**
 * Only the team line is clickable. The swap icon goes on the inner side, after the team for the
 * Start header and before it for the other, so both icons face the middle.
 */
@Composable
private fun PkPlayerHeader(
    name: String,
    team: String,
    modifier: Modifier,
    align: Alignment.Horizontal,
    onPick: () -> Unit,
) {
    // Any alignment other than Start is treated as the right-hand header.
    val leading = align == Alignment.Start
    Column(modifier = modifier, horizontalAlignment = align) {
        Text(
            name,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The clip comes before clickable so the ripple keeps the rounded corners, and the padding
        // after clickable enlarges the touch area around the text.
        Row(
            modifier = Modifier
                .padding(top = 2.dp)
                .clip(RoundedCornerShape(6.dp))
                .clickable(onClick = onPick)
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (!leading) {
                Icon(
                    HupuIcons.swapHoriz, contentDescription = "换人", modifier = Modifier.size(13.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.width(3.dp))
            }
            Text(team, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, maxLines = 1)
            if (leading) {
                Spacer(Modifier.width(3.dp))
                Icon(
                    HupuIcons.swapHoriz, contentDescription = "换人", modifier = Modifier.size(13.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/** 通用两侧对比行：左值 | 标签 | 右值，下方双向进度条。胜者高亮。 */
@Composable
private fun PkCompareRow(
    spec: NbaStatSpec, lText: String, lv: Double?, rText: String, rv: Double?,
) {
    // A side wins only with a strictly greater score, or with a score when the other has none; 10
    // vs 10, or two nulls, highlight neither side.
    val lWin = lv != null && (rv == null || lv > rv)
    val rWin = rv != null && (lv == null || rv > lv)
    val (leftFrac, rightFrac) = nbaBarFractions(spec.bar, lv, rv)
    val winColor = MaterialTheme.colorScheme.primary
    val loseColor = MaterialTheme.colorScheme.onSurfaceVariant
    // Each bar keeps its own Animatable across recompositions, starting at 0 so the bars grow in
    // on first display.
    val lAnim = remember { Animatable(0f) }
    val rAnim = remember { Animatable(0f) }
    // Keying the effect on the target fraction restarts the 500 ms animation from the bar's
    // current length whenever the value changes, for example after another player is picked.
    LaunchedEffect(leftFrac) { lAnim.animateTo(leftFrac, tween(500, easing = FastOutSlowInEasing)) }
    LaunchedEffect(rightFrac) { rAnim.animateTo(rightFrac, tween(500, easing = FastOutSlowInEasing)) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                lText.ifBlank { "-" }, modifier = Modifier.weight(1f),
                color = if (lWin) winColor else loseColor, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1,
            )
            Text(spec.label, color = loseColor, fontSize = 12.sp, maxLines = 1)
            Text(
                rText.ifBlank { "-" }, modifier = Modifier.weight(1f),
                color = if (rWin) winColor else loseColor, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, maxLines = 1,
            )
        }
        // 双向条：左侧从中点向左长（右对齐），右侧从中点向右长（左对齐）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f)),
        ) {
            // Two equal halves meet at the center; the left bar is anchored at CenterEnd and the
            // right at CenterStart, so both grow outward from the middle as fractions of their own
            // half.
            Row(modifier = Modifier.fillMaxWidth().fillMaxHeight(), horizontalArrangement = Arrangement.Start) {
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxWidth(lAnim.value)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp))
                            .background(if (lWin) winColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.16f)),
                    )
                }
                Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .fillMaxWidth(rAnim.value)
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(topEnd = 4.dp, bottomEnd = 4.dp))
                            .background(if (rWin) winColor else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.16f)),
                    )
                }
            }
        }
    }
}

/**
 * PCT treats scores as percentages: 45.5 gives 0.455, null counts as 0, and results are clamped to
 * 0..1. SHARE splits by proportion: 30 and 10 give 0.75 and 0.25; negatives count as 0, and when
 * both are 0 or null both bars stay empty.
 */
fun nbaBarFractions(mode: NbaBarMode, lv: Double?, rv: Double?): Pair<Float, Float> = when (mode) {
    NbaBarMode.PCT -> ((lv ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f) to
        ((rv ?: 0.0) / 100.0).toFloat().coerceIn(0f, 1f)
    NbaBarMode.SHARE -> {
        val l = (lv ?: 0.0).coerceAtLeast(0.0); val r = (rv ?: 0.0).coerceAtLeast(0.0)
        val total = l + r
        if (total <= 0.0) 0f to 0f else (l / total).toFloat() to (r / total).toFloat()
    }
}

/**
 * Half-height sheet listing one team's players; the caller owns visibility and the selected name,
 * and a tap goes through NbaPlayerPickSelect with onSelect.
 */
@Composable
fun NbaPlayerPickerSheet(
    visible: Boolean,
    title: String,
    stats: NbaTeamStats,
    selected: String,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val columns = nbaColumns(stats)
    // Sorted by points, highest first; rows without a numeric "得分" get -1.0 and fall below players
    // on 0, and the stable sort keeps box-score order for equal scores.
    val players = nbaAllRows(stats).sortedByDescending {
        nbaCellOf(it, columns, "得分").toDoubleOrNull() ?: -1.0
    }
    HuzaiHalfSheet(visible = visible, onDismiss = onDismiss, heightFraction = 0.66f) {
        Text(
            text = "选择球员 · $title",
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 6.dp),
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // weight(1f) gives the list the sheet height left below the title, so the list scrolls
        // inside the sheet.
        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Items are addressed by index into the sorted list, and their keys and content types
            // are built from that same list.
            items(players.size, NbaPlayerPickKeyOf({ it.name }, players), NbaPlayerPickContentType(NbaPlayerPickNoContentType, players)) {
                NbaPlayerPickerItem(players, selected, { row -> NbaPlayerPickSelect(onSelect, row)() }, columns)(this, it)
            }
        }
    }
}

// ---------- 本场数据王：各项数据各自领头的球员（虎扑横向紧凑版） ----------

val NbaKingSpecs: List<NbaStatSpec> = listOf(
    NbaStatSpec("得分", "得分", NbaKingNum),
    NbaStatSpec("篮板", "篮板", NbaKingNum),
    NbaStatSpec("助攻", "助攻", NbaKingNum),
    NbaStatSpec("抢断", "抢断", NbaKingNum),
    NbaStatSpec("封盖", "封盖", NbaKingNum),
    // 三分：按命中数排名，显示成功个数
    NbaStatSpec("三分", "3分", { nbaMadeAttempted(it)?.first?.toDouble() }, { nbaMadeAttempted(it)?.first?.toString() ?: it }),
)

/** 返回该项数据的领先者 (球员名, 数值显示, 排名分)，无人上榜返回 null。 */
fun nbaStatLeader(stats: NbaTeamStats?, spec: NbaStatSpec): Triple<String, String, Double>? {
    val columns = nbaColumns(stats)
    val players = nbaAllRows(stats)
    var best: NbaPlayerRow? = null
    // Starting at negative infinity lets any non-null score win, negatives included; the strict
    // comparison keeps the earlier row on ties, so of two players with 12 rebounds the one listed
    // first leads.
    var bestScore = Double.NEGATIVE_INFINITY
    players.forEach { row ->
        val score = spec.score(nbaCellOf(row, columns, spec.col))
        if (score != null && score > bestScore) { bestScore = score; best = row }
    }
    // Null when no row had a scorable cell: no players, a missing column, or only unparsable
    // cells.
    val row = best ?: return null
    // The shown text comes from spec.display on the leader's cell, while the third value is the
    // raw ranking score.
    return Triple(row.name, spec.display(nbaCellOf(row, columns, spec.col)), bestScore)
}

/**
 * Pairs the away leader (left) with the home leader (right) for each NbaKingSpecs entry. The whole
 * card is skipped when no stat has a leader on both sides, and any single stat missing a leader on
 * either side is left out.
 */
@Composable
fun NbaStatKingsCard(away: NbaTeamStats, home: NbaTeamStats) {
    val entries = NbaKingSpecs.map { spec ->
        Triple(spec.label, nbaStatLeader(away, spec), nbaStatLeader(home, spec))
    }
    if (entries.none { it.second != null && it.third != null }) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        NbaSectionTitle("本场数据帝")
        entries.forEach { (label, left, right) ->
            if (left == null || right == null) return@forEach
            KingRow(label, left.first, left.second, right.first, right.second)
        }
    }
}

/** 虎扑式一行：左｜[胜者高亮紧凑块] [标签] [胜者高亮紧凑块]｜右，紧贴整齐。 */
@Composable
private fun KingRow(label: String, lName: String, lVal: String, rName: String, rVal: String) {
    val lWin = lVal.toDoubleOrNull()?.let { lv ->
        rVal.toDoubleOrNull().let { rv -> rv == null || lv > rv }
    } ?: false
    val rWin = rVal.toDoubleOrNull()?.let { rv ->
        lVal.toDoubleOrNull().let { lv -> lv == null || rv > lv }
    } ?: false
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // 左：姓名（撑满）+ 胜者高亮紧凑块，紧邻标签
        Text(
            lName, modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // Chips sit right next to the fixed-width label, so across rows the chips and labels form
        // straight columns while the names take the leftover width.
        KingChip(lVal, highlight = lWin)
        Text(
            label, modifier = Modifier.width(KingLabelW),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp, textAlign = TextAlign.Center, maxLines = 1,
        )
        // 右：胜者高亮紧凑块紧邻标签 + 姓名（撑满），整齐右对齐
        KingChip(rVal, highlight = rWin)
        Text(
            rName, modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Fixed sizes keep each row's chips and label column aligned, whatever the length of the value
 * text.
 */
private val KingChipW = 50.dp
private val KingChipH = 26.dp
private val KingLabelW = 56.dp

/** 固定尺寸的数值块：胜者 primary 高亮、居中，紧凑小方块。 */
@Composable
private fun KingChip(text: String, highlight: Boolean) {
    Box(
        modifier = Modifier
            .width(KingChipW)
            .height(KingChipH)
            .clip(RoundedCornerShape(6.dp))
            .background(
                if (highlight) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f),
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text, color = if (highlight) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 1,
        )
    }
}

// ---------- 球队统计：投篮/三分/罚球命中率 + 篮板助攻抢断封盖失误犯规（PK 风胜者高亮） ----------

val NbaTeamSpecs: List<NbaStatSpec> = listOf(
    NbaStatSpec("得分", "得分", NbaTeamNum),
    NbaStatSpec("篮板", "篮板", NbaTeamNum),
    NbaStatSpec("助攻", "助攻", NbaTeamNum),
    NbaStatSpec("投篮命中率", "投篮", NbaTeamShootingPct, NbaTeamPctDisplay, NbaBarMode.PCT),
    NbaStatSpec("三分命中率", "3分", NbaTeamShootingPct, NbaTeamPctDisplay, NbaBarMode.PCT),
    NbaStatSpec("罚球命中率", "罚球", NbaTeamShootingPct, NbaTeamPctDisplay, NbaBarMode.PCT),
    NbaStatSpec("抢断", "抢断", NbaTeamNum),
    NbaStatSpec("封盖", "封盖", NbaTeamNum),
    NbaStatSpec("失误", "失误", NbaTeamNum),
    NbaStatSpec("犯规", "犯规", NbaTeamNum),
)

/**
 * Team totals are the summary row named "统计"; without one the result is null.
 */
fun nbaTeamTotalsRow(stats: NbaTeamStats?): NbaPlayerRow? =
    stats?.summaries?.firstOrNull { it.name == "统计" }

/**
 * Team totals comparison, away on the left and home on the right, reusing PkCompareRow with
 * NbaTeamSpecs. Nothing is drawn unless both teams have the "统计" summary row, and each side's
 * cells are read with its own columns.
 */
@Composable
fun NbaTeamStatsCard(away: NbaTeamStats, home: NbaTeamStats, awayName: String, homeName: String) {
    val leftRow = nbaTeamTotalsRow(away) ?: return
    val rightRow = nbaTeamTotalsRow(home) ?: return
    val lCols = nbaColumns(away)
    val rCols = nbaColumns(home)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.04f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        NbaSectionTitle("球队统计")
        // 队名行：左客右主
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                awayName.ifBlank { "客队" }, modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text("VS", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp,
                fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp))
            Text(
                homeName.ifBlank { "主队" }, modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End, maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        NbaTeamSpecs.forEach { spec ->
            val l = nbaCellOf(leftRow, lCols, spec.col)
            val r = nbaCellOf(rightRow, rCols, spec.col)
            // Unlike the player card, spec.display formats the text before it is shown, while the
            // score still comes from the raw cell.
            PkCompareRow(spec, spec.display(l), spec.score(l), spec.display(r), spec.score(r))
        }
    }
}

/**
 * Section heading: the title text over a short bar in the primary color.
 */
@Composable
private fun NbaSectionTitle(text: String) {
    Column {
        Text(text, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(4.dp))
        Box(modifier = Modifier.width(22.dp).height(2.dp).clip(RoundedCornerShape(2.dp))
            .background(MaterialTheme.colorScheme.primary))
    }
}
