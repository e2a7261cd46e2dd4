/*
 * Feeds NbaRankParser small HTML row sets and checks how title, header and data rows are told
 * apart. It also checks how two header rows merge into one, and how cell text becomes a numeric
 * sort key.
 */
package com.java.myapplication.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NbaRankParserTest {
    /**
     * Each argument becomes one <td> inside a single <tr>, with no surrounding table tag.
     */
    private fun row(vararg cells: String) = cells.joinToString("", "<tr>", "</tr>") { "<td>$it</td>" }

    @Test
    fun groupedTablesTakeTitlesHeadersAndRows() {
        val html = row("得分榜") + row("排名", "球员", "得分") + row("1", "A&amp;B", "30.1") +
            row("篮板榜") + row("排名", "球员", "篮板") + row("1", "C", "12.0") + row("2", "D", "11.5") +
            row("空榜") + row("排名", "球员", "助攻")
        val tables = NbaRankParser.parseBlockGrouped(html)
        // A one-cell row starts a table and the row after it is the header, and &amp; is decoded.
        // 空榜 has a header but no data rows, so it is left out.
        assertEquals(listOf("得分榜", "篮板榜"), tables.map { it.title })
        assertEquals(listOf("排名", "球员", "得分"), tables[0].headers)
        assertEquals(listOf(listOf("1", "A&B", "30.1")), tables[0].rows)
        assertEquals(2, tables[1].rows.size)
    }

    @Test
    fun groupedRowsAfterATitleKeepTheLastHeader() {
        val html = row("排名", "球队", "胜") + row("1", "X", "50") + row("西部") + row("1", "Y", "48")
        val tables = NbaRankParser.parseBlockGrouped(html)
        // Rows before any title get an empty title, and a title without its own header row reuses
        // the previous header.
        assertEquals(listOf("", "西部"), tables.map { it.title })
        assertEquals(listOf("排名", "球队", "胜"), tables[1].headers)
    }

    @Test
    fun twoLevelHeadersMergeIntoOneRow() {
        val html = row("", "", "投篮", "三分", "得分") +
            row("排名", "球员", "命中", "出手", "命中率", "命中", "出手", "命中率", "") +
            row("1", "A", "10", "20", "50%", "3", "6", "50%", "30") + row("标题")
        val table = NbaRankParser.parseSingle(html)!!
        // 投篮 and 三分 each prefix the three sub-columns below them, and blank group cells leave 排名
        // and 球员 unchanged. 得分 takes the blank last sub-column alone, and the trailing one-cell 标题
        // row is not counted as data. A lone row yields null.
        assertEquals(
            listOf("排名", "球员", "投篮命中", "投篮出手", "投篮命中率", "三分命中", "三分出手", "三分命中率", "得分"),
            table.headers,
        )
        assertEquals(1, table.rows.size)
        assertNull(NbaRankParser.parseSingle(row("1", "A")))
    }

    @Test
    fun numericSortKeyReadsRecordsPercentagesAndDashes() {
        assertEquals(99.0, NbaRankParser.numeric("99-8"), 0.0)
        assertEquals(69.2, NbaRankParser.numeric("69.2%"), 1e-9)
        assertEquals(Double.NEGATIVE_INFINITY, NbaRankParser.numeric("-"), 0.0)
        assertEquals(-5.1, NbaRankParser.numeric("-5.1"), 1e-9)
        // "99-8" reads as its leading 99 and "%" is dropped. A bare "-" becomes negative infinity
        // and sorts last, while "-5.1" stays a negative number.
        assertEquals(listOf("50%", "12", "-"), listOf("-", "12", "50%").sortedByDescending(NbaRankParser::numeric))
    }
}
