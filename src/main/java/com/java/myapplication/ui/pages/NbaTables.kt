/*
 * Draws NbaRankTable lists as cards with a fixed left block (rank columns plus the name column)
 * and a right block of data columns. The right block either stretches to fill the card or scrolls
 * horizontally. nbaTableLayout turns cached or freshly measured pixel widths into dp column
 * widths. NbaTableCard holds per-table sort state and feeds the same sorted row list to both
 * blocks, so left and right rows line up. Every cell is 40dp tall, which keeps the blocks aligned.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.NbaColWidthCache
import com.java.myapplication.data.NbaColWidthMeasurer
import com.java.myapplication.data.NbaRankTable

/** 榜单表格列表：每张表一张卡（标题、表头、数据行）；sortable 时点数据列的表头按该列排序，再点反向。 */
@Composable
fun NbaTablesView(tables: List<NbaRankTable>, sortable: Boolean) {
    // Bottom padding adds the navigation bar inset so the last card clears it.
    val navInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp + navInset),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        items(tables.size) { i ->
            val t = tables[i]
            Column {
                if (t.title.isNotBlank()) Text(t.title, Modifier.padding(start = 4.dp, bottom = 6.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                // Sorting needs both the view flag and the table's own flag.
                NbaTableCard(t, sortable && t.sortable)
            }
        }
    }
}

/** 名字列（队名/球员/球队，没有时为第 2 列）及其左侧固定，其余列在右侧，放不下时横向滚动。 */
private fun nbaNameIndex(table: NbaRankTable) =
    table.headers.indexOfFirst { it == "球队" || it == "球员" || it == "队名" }.let { if (it < 0) 1 else it }

/** 名字列左侧的列（排名）定宽。 */
private val NbaLeadW = 40.dp

/** 列宽：实测宽度 + 内边距，钳到 [40,160] dp；名字列宽为 nameW，其余列不足容器宽时均分补齐。 */
private fun nbaTableLayout(table: NbaRankTable, containerW: Dp, density: Float): NbaTableLayout {
    // Pixel widths are measured once per cache key and reused on later layouts.
    val key = NbaColWidthCache.key(table)
    val px = NbaColWidthCache.get(key) ?: NbaColWidthMeasurer.computePx(table, 11f, 12f, density).also { NbaColWidthCache.put(key, it) }
    // Each width adds 20dp of padding and is clamped: at density 2, 60px gives (60+40)/2 = 50dp,
    // 400px gives 220dp clamped to 160dp, 10px gives 25dp raised to 40dp.
    val widths = px.map { ((it + 20f * density) / density).dp.coerceIn(40.dp, 160.dp) }
    val nameIdx = nbaNameIndex(table)
    // Falls back to 80dp when no width was measured at the name index.
    val nameW = widths.getOrElse(nameIdx) { 80.dp }
    val cols = widths.drop(nameIdx + 1)
    // Total is the name width, 40dp per leading column and all data columns; name index 1, nameW
    // 100dp and three 50dp columns give 40+100+150 = 290dp.
    val total = cols.fold(nameW + NbaLeadW * nameIdx) { a, d -> a + d }
    // Continuing that example, a 350dp card spreads the spare 60dp to give three 70dp columns, no
    // scroll; a 250dp card keeps 50dp columns and scrolls; an exact fit does neither.
    return if (total < containerW && cols.isNotEmpty()) NbaTableLayout(nameW, cols.map { it + (containerW - total) / cols.size }, false)
    else NbaTableLayout(nameW, cols, total > containerW)
}

@Composable
private fun NbaTableCard(table: NbaRankTable, sortable: Boolean) {
    val density = LocalDensity.current.density
    // Sort state is keyed on the table, so a new table starts unsorted with descending as the
    // first direction.
    val sortCol = remember(table) { mutableIntStateOf(-1) }
    val sortDesc = remember(table) { mutableStateOf(true) }
    // Unsorted rows are used as given; sorted rows are recomputed only when the table, column or
    // direction changes.
    val rows = if (sortCol.intValue < 0) table.rows
    else remember(table, sortCol.intValue, sortDesc.value) { table.rows.sortedWith(NbaTablesSortComparator(sortCol, sortDesc)) }
    // Columns 0 through the name index go to the fixed left block.
    val fixed = nbaNameIndex(table) + 1
    BoxWithConstraints(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant)) {
        val layout = remember(table, maxWidth) { nbaTableLayout(table, maxWidth, density) }
        // Leading columns get 40dp each, then the name width.
        val fixedW = List(fixed - 1) { NbaLeadW } + layout.nameW
        Row {
            Column {
                NbaTableRow(table.headers.take(fixed), fixedW, header = true, nameAt = fixed - 1)
                // In the left block only the name cell is bold.
                rows.forEach { NbaTableRow(it.take(fixed), fixedW, bold = true, nameAt = fixed - 1) }
            }
            // When too wide, weight(1f) gives the scrolling block the rest of the row; otherwise
            // it takes its natural, already stretched width.
            Column(if (layout.scroll) Modifier.weight(1f).horizontalScroll(rememberScrollState()) else Modifier) {
                Row(Modifier.height(40.dp)) {
                    table.headers.drop(fixed).forEachIndexed { j, h ->
                        val col = j + fixed
                        // The arrow appears only on the sorted column: ▼ descending, ▲ ascending.
                        val mark = if (sortCol.intValue != col) "" else if (sortDesc.value) "▼" else "▲"
                        // Header widths fall back to 56dp when there are more headers than
                        // computed widths, the same fallback rows use.
                        NbaCell(h + mark, layout.cols.getOrElse(j) { 56.dp }, header = true,
                            modifier = if (!sortable) Modifier else Modifier.clickable {
                                // Tapping the sorted column flips direction; tapping another
                                // column sorts by it, descending first.
                                if (sortCol.intValue == col) sortDesc.value = !sortDesc.value else { sortCol.intValue = col; sortDesc.value = true }
                            })
                    }
                }
                rows.forEach { NbaTableRow(it.drop(fixed), layout.cols) }
            }
        }
    }
}

@Composable
private fun NbaTableRow(cells: List<String>, widths: List<Dp>, header: Boolean = false, bold: Boolean = false, nameAt: Int = -1) {
    Row(Modifier.height(40.dp)) {
        cells.forEachIndexed { i, v ->
            NbaCell(v, widths.getOrElse(i) { 56.dp }, header = header, bold = bold && i == nameAt, start = i == nameAt)
        }
    }
}

@Composable
private fun NbaCell(text: String, width: Dp, modifier: Modifier = Modifier, header: Boolean = false, bold: Boolean = false, start: Boolean = false) {
    // The fixed 40dp height matches the header row's height, keeping fixed and scrolling rows
    // aligned.
    Box(modifier.width(width).height(40.dp).padding(horizontal = 6.dp),
        contentAlignment = if (start) androidx.compose.ui.Alignment.CenterStart else androidx.compose.ui.Alignment.Center) {
        Text(
            text,
            color = if (header) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.onSurface,
            fontSize = if (header) 12.sp else 13.sp,
            fontWeight = if (header) FontWeight.Medium else if (bold) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = if (start) TextAlign.Start else TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 榜单加载中的骨架：几张灰条卡片。 */
@Composable
fun NbaTableSkeleton() {
    val block = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.07f)
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Two cards of six grey bars stand in for tables while loading.
        repeat(2) {
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(MaterialTheme.colorScheme.surfaceVariant).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                repeat(6) { Box(Modifier.fillMaxWidth().height(18.dp).clip(RoundedCornerShape(4.dp)).background(block)) }
            }
        }
    }
}
