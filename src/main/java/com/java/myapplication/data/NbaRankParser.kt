/*
 * Turns HTML table fragments into NbaRankTable values by matching rows and cells with regexes.
 * Each row's cells are stripped of markup and then classed as title, header or data rows.
 * parseBlockGrouped splits one fragment into several titled tables. parseSingle builds one
 * untitled table and merges a two-level header into single column names.
 */
package com.java.myapplication.data

/** HTML 表格段落 → [NbaRankTable]。 */
object NbaRankParser {
    /**
     * The lazy match with DOT_MATCHES_ALL lets a row span line breaks and stops at the nearest
     * closing tr tag.
     */
    private val TR = Regex("<tr[^>]*>(.*?)</tr>", RegexOption.DOT_MATCHES_ALL)
    /**
     * Matches td and th alike, so header rows and data rows yield cells the same way.
     */
    private val TD = Regex("<t[dh][^>]*>(.*?)</t[dh]>", RegexOption.DOT_MATCHES_ALL)

    /**
     * Tags are removed first, then entities are decoded and whitespace collapsed, e.g. "<b>A&nbsp;
     * B</b>" becomes "A B".
     */
    internal fun stripTags(s: String): String =
        s.replace(Regex("<[^>]+>"), "")
            .replace("&nbsp;", " ").replace("&amp;", "&")
            .replace(Regex("\\s+"), " ").trim()

    private fun cells(rowHtml: String): List<String> =
        TD.findAll(rowHtml).map { stripTags(it.groupValues[1]) }.toList()

    private fun isHeaderRow(c: List<String>): Boolean = c.isNotEmpty() && (c[0] == "排名" || c[0] == "名次")

    // 二级表头行:第 3 列起全是分类名(命中/出手/命中率)或空白,不含数据
    private fun isSubHeaderRow(c: List<String>): Boolean {
        if (c.size < 3) return false
        // The first two columns are never checked.
        val rest = c.drop(2)
        if (rest.isEmpty()) return false
        return rest.all { it.isBlank() || it == "命中" || it == "出手" || it == "命中率" }
    }

    /**
     * 按块拆表: 单格行(非表头)作为下一张表的标题,表头行开始新的列名,
     * 其后非空行为数据行;有列头且有数据行的块各成一张表。
     */
    fun parseBlockGrouped(html: String): List<NbaRankTable> {
        val out = mutableListOf<NbaRankTable>()
        var curTitle = ""
        var curHeaders = listOf<String>()
        var curRows = mutableListOf<List<String>>()
        // Adds a table only when both headers and rows exist. Rows are reset either way, while the
        // title and headers carry over to later blocks.
        fun flush() {
            if (curHeaders.isNotEmpty() && curRows.isNotEmpty())
                out.add(NbaRankTable(curTitle, curHeaders, curRows))
            curRows = mutableListOf()
        }
        for (m in TR.findAll(html)) {
            val c = cells(m.groupValues[1])
            if (c.isEmpty()) continue
            when {
                // A lone non-header cell ends the current block and becomes the next block's
                // title.
                c.size == 1 && !isHeaderRow(c) -> { flush(); curTitle = c[0] }
                // A header row flushes only a block that has data, so consecutive header rows just
                // replace the headers.
                isHeaderRow(c) -> { if (curHeaders.isNotEmpty() && curRows.isNotEmpty()) flush(); curHeaders = c }
                // Rows that come before any header row are dropped.
                curHeaders.isNotEmpty() -> curRows.add(c)
            }
        }
        flush()
        return out
    }

    /**
     * 段落整块作为一张可排序表: 取第一个表头行为列名、其后至少 2 格的行为数据行。
     * 两级表头(如 组名行=投篮/三分/罚球/篮板 + 子级行=命中/出手/命中率)合并成
     * “投篮命中”“三分命中”等单级列名。
     */
    fun parseSingle(html: String): NbaRankTable? {
        // Empty rows are discarded before the header search, so hIdx - 1 refers to the previous
        // non-empty row.
        val rows = TR.findAll(html).map { it.groupValues[1] }.toList().map { it to cells(it) }
            .filter { it.second.isNotEmpty() }
        if (rows.isEmpty()) return null
        val hIdx = rows.indexOfFirst { isHeaderRow(it.second) }
        if (hIdx < 0) return null
        val header = rows[hIdx].second
        val prev = rows.getOrNull(hIdx - 1)?.second
        // 两级表头:上一行(父级组名)格数在 [1, 表头格数) 之间 -> 合并
        val groupRow = prev?.takeIf { it.size in 1..<header.size }
        val headers = if (groupRow != null) mergeTwoLevel(groupRow, header) else header
        val data = rows.drop(hIdx + 1).map { it.second }.filter { it.size >= 2 }
        return NbaRankTable("", headers, data)
    }

    /**
     * 两级表头对齐到单级列名: 从第 3 列起按顺序把子级列归到父级组名下,
     * 投篮/三分/罚球/篮板 每组占 3 列,其余组占 1 列。
     * 子级为空时取组名,为 命中/出手/命中率 时加组名前缀,否则保持原样。
     */
    private fun mergeTwoLevel(groupRow: List<String>?, sub: List<String>): List<String> {
        if (groupRow == null) return sub
        // Blank group names are skipped so they claim no columns.
        val groups = groupRow.filter { it.isNotBlank() && it != " " }
        val out = sub.toMutableList()
        val widePerG = setOf("投篮", "三分", "罚球", "篮板")
        // Columns 0 and 1 keep their names, and columns left over once the groups run out stay
        // unchanged.
        var si = 2
        var gi = 0
        var colInGroup = 0
        while (gi < groups.size && si < out.size) {
            val prefix = groups[gi]
            val cur = sub[si]
            out[si] = when {
                cur.isBlank() -> prefix
                cur == "命中率" || cur == "命中" || cur == "出手" -> prefix + cur
                else -> cur
            }
            si++
            colInGroup++
            if (colInGroup >= (if (prefix in widePerG) 3 else 1)) {
                gi++
                colInGroup = 0
            }
        }
        return out
    }

    // "99-8"→99.0, "69.2%"→69.2, "-5.1"→-5.1, "-"→负无穷(排末尾)
    fun numeric(text: String): Double =
        text.trim().let { it.take(1) + it.drop(1).substringBefore('-') }.replace("%", "").trim().toDoubleOrNull() ?: Double.NEGATIVE_INFINITY
}
