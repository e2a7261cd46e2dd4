/*
 * Turns NBA game-page HTML into data using regexes. TABLE picks tables by class, and rows splits
 * each one into Row objects holding cell text, a header flag and bold marks. The public parsers
 * then read the tables of class games, quarters, team, info and plays. parseBoxScore and
 * parsePlayByPlay both start from the quarters table and return null unless it has two team rows.
 * teamStats depends on row order, because header rows open sections that the player rows after
 * them fill.
 */
package com.java.myapplication.data

/** NBA 比赛页 HTML → 比赛列表、技术统计（节分 + 两队球员表）、文字实录。 */
object NbaGameParser {
    /**
     * Matches only when class is the first attribute and a single word; the body runs non-greedily
     * up to the first closing table tag.
     */
    private val TABLE = Regex("<table class=\"(\\w+)\"[^>]*>(.*?)</table>", RegexOption.DOT_MATCHES_ALL)
    private val TR = Regex("<tr([^>]*)>(.*?)</tr>", RegexOption.DOT_MATCHES_ALL)
    /**
     * Group 1 is d or h, which rows uses to mark header rows.
     */
    private val CELL = Regex("<t([dh])[^>]*>(.*?)</t[dh]>", RegexOption.DOT_MATCHES_ALL)
    private val ATTR = Regex("([\\w-]+)=\"([^\"]*)\"")

    /** 一行：属性、是否表头行、各格（加粗的格记为 bold）。 */
    private class Row(val attrs: Map<String, String>, val header: Boolean, val cells: List<RawCell>) {
        val texts get() = cells.map { it.text }
    }

    private fun rows(tableHtml: String): List<Row> = TR.findAll(tableHtml).map { m ->
        val cells = CELL.findAll(m.groupValues[2]).toList()
        // Attributes come from the tr tag only; a repeated attribute name keeps its last value.
        Row(ATTR.findAll(m.groupValues[1]).associate { it.groupValues[1] to it.groupValues[2] },
            cells.any { it.groupValues[1] == "h" },
            cells.map { RawCell(NbaRankParser.stripTags(it.groupValues[2]), it.groupValues[2].contains("<b>")) })
    }.filter { it.cells.isNotEmpty() }.toList()

    private fun tables(html: String, cls: String): List<List<Row>> =
        TABLE.findAll(html).filter { it.groupValues[1] == cls }.map { rows(it.groupValues[2]) }.toList()

    /** 节分表：表头下每行 队名 | 各节 | 总分。 */
    private fun quarters(html: String): List<QuarterRow> = tables(html, "quarters").firstOrNull().orEmpty()
        .filter { !it.header && it.cells.size >= 2 }
        .map { r -> r.texts.let { QuarterRow(it.first(), it.subList(1, it.size - 1), it.last()) } }

    /** 比赛列表：每行 客队 | 客队得分 | 主队 | 主队得分，data-gid 为比赛 id。 */
    fun parseGames(html: String): List<NbaGameRef> = tables(html, "games").flatten().mapNotNull { r ->
        val gid = r.attrs["data-gid"] ?: return@mapNotNull null
        // Rows without data-gid, such as a header row, or with fewer than four cells are skipped.
        val c = r.texts.takeIf { it.size >= 4 } ?: return@mapNotNull null
        // Passes both team names first (cells 0 and 2) and then both scores (cells 1 and 3).
        NbaGameRef(gid, c[0], c[2], c[1], c[3])
    }

    /** 球员表：单格行为队名，表头行开一段（首发/替补…，列名从第 3 格起），加粗首格的行为汇总行。 */
    private fun teamStats(rows: List<Row>): NbaTeamStats? {
        // Set by any single-cell row, so the last such row in the table wins.
        var name = ""
        val sections = mutableListOf<NbaTableSection>()
        val summaries = mutableListOf<NbaPlayerRow>()
        var title = ""
        var columns = listOf<String>()
        var players = mutableListOf<NbaPlayerRow>()
        // A section is kept only if it has both column names and players. players is reset either
        // way, so player rows seen before the first header are discarded.
        fun flush() { if (columns.isNotEmpty() && players.isNotEmpty()) sections += NbaTableSection(title, columns, players); players = mutableListOf() }
        for (r in rows) {
            val c = r.texts
            when {
                c.size == 1 -> name = c[0]
                // Closes the running section before starting the next; for example, header cells
                // [A, B, C, D] give title A and columns [C, D].
                r.header -> { flush(); title = c[0]; columns = c.drop(2) }
                // A bold first cell marks a totals row, which goes to summaries instead of the
                // current section.
                r.cells[0].bold -> summaries += NbaPlayerRow(c[0], c.getOrElse(1) { "" }, c.drop(2))
                else -> players += NbaPlayerRow(c[0], c.getOrElse(1) { "" }, c.drop(2))
            }
        }
        // This last flush keeps the final section, which no later header would close.
        flush()
        return if (sections.isEmpty()) null else NbaTeamStats(name, sections, summaries)
    }

    /** 技术统计：节分表（先客后主）与两队球员表（先客后主）。没有节分时为 null。 */
    fun parseBoxScore(html: String): NbaBoxScore? {
        // A quarters row [A, 25, 30, 28, 22, 105] gives name A, quarters [25, 30, 28, 22] and
        // total 105; a two-cell row gives no quarters.
        val q = quarters(html)
        // Fewer than two quarter rows means no box score; q[0] is read as the away team and q[1]
        // as the home team.
        if (q.size < 2) return null
        // Team tables are parsed in page order; getOrNull below leaves a side null when its table
        // is absent, and teamStats gives null when a table has no section.
        val teams = tables(html, "team").map { teamStats(it) }
        return NbaBoxScore(q[0].name, q[1].name, q[0].quarters, q[0].total, q[1].quarters, q[1].total,
            teams.getOrNull(0), teams.getOrNull(1))
    }

    /** 文字实录：比赛信息（开赛/时长/场馆/观众）、节分表与逐条实录（data-q 为节次，class 标出 note/important）。 */
    fun parsePlayByPlay(html: String): NbaPlayByPlay? {
        val q = quarters(html)
        if (q.size < 2) return null
        // Each info row maps its first cell to its second, or to an empty string when there is
        // none; a repeated label keeps the last value.
        val info = tables(html, "info").flatten().associate { it.texts.first() to it.texts.getOrElse(1) { "" } }
        // Index i counts every flattened row, including skipped ones, so play ids stay unique but
        // may have gaps.
        val plays = tables(html, "plays").flatten().mapIndexedNotNull { i, r ->
            val c = r.texts.takeIf { it.size >= 4 } ?: return@mapIndexedNotNull null
            val cls = r.attrs["class"].orEmpty().split(' ')
            // A missing or non-numeric data-q gives quarter 0; important and note come from the
            // row's space-separated class list.
            NbaPlay(r.attrs["data-q"]?.toIntOrNull() ?: 0, c[0], c[1], c[2], c[3], "important" in cls, "note" in cls, i.toLong())
        }
        // Labels absent from the info table give empty strings.
        return NbaPlayByPlay(q[0].name, q[1].name, info["开赛"].orEmpty(), info["时长"].orEmpty(), info["场馆"].orEmpty(),
            info["观众"].orEmpty(), q[0].quarters, q[0].total, q[1].quarters, q[1].total, plays)
    }
}
