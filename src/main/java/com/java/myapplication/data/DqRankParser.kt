/*
 * Turns JSON responses from the standings, player-ranking and team-ranking endpoints into display
 * tables of strings, plus knockout bracket stages for standings. parseStandingSection walks
 * content.rounds and picks a builder for each round from the keys of its first data element.
 * Grouped and standard rounds go through buildStanding, which maps header labels to row fields via
 * standingCell. TeamA/TeamB rounds go through buildStages. The two ranking parsers are independent
 * and always produce a single untitled table when there is data.
 */
package com.java.myapplication.data

import org.json.JSONArray
import org.json.JSONObject

/** 解析积分榜、个人排行和球队排行接口返回的 JSON。 */
object DqRankParser {

    /**
     * Every index is read with optString, so the result has exactly length() entries, including
     * any empty strings.
     */
    private fun JSONArray.toStringList(): List<String> = List(length()) { optString(it) }

    /** 把标准榜/小组榜的一格映射到上游行字段；未识别的表头按同名字段取值。 */
    private fun standingCell(h: String, item: JSONObject): String = when (h) {
        "分", "积分" -> item.optString("points")
        "场", "赛", "场次" -> item.optString("matches_total")
        "胜" -> item.optString("matches_won")
        "平" -> item.optString("matches_draw")
        "负" -> item.optString("matches_lost")
        "净胜", "净胜球" -> {
            // Goal difference needs both fields to parse as integers, e.g. goals_pro "12" and
            // goals_against "7" give "5"; if either is missing or non-numeric the cell is left
            // empty.
            val pro = item.optString("goals_pro").toIntOrNull()
            val ag = item.optString("goals_against").toIntOrNull()
            if (pro != null && ag != null) (pro - ag).toString() else ""
        }
        "进/失" -> {
            val gf = item.optString("goals_pro")
            val ga = item.optString("goals_against")
            // Only both-blank yields empty; with one side missing the slash is still kept, e.g.
            // "12/".
            if (gf.isBlank() && ga.isBlank()) "" else "$gf/$ga"
        }
        else -> item.optString(h)
    }

    /** 单场比分：“60 - 61”，有点球时为“49 - 52 (5:4)”。 */
    private fun matchScore(fsA: String, fsB: String, psA: String, psB: String): String {
        // The penalty suffix is added only when both penalty values are present; one blank penalty
        // side leaves just the base score.
        if (fsA.isBlank() && fsB.isBlank()) return ""
        val base = "$fsA - $fsB"
        return if (psA.isNotBlank() && psB.isNotBlank()) "$base ($psA:$psB)" else base
    }

    /**
     * The size is the number of ties in a stage, e.g. 4 ties gives the quarter-final label; sizes
     * that are not 1, 2, 4, 8 or 16 (such as 3) fall back to the generic knockout label.
     */
    private fun stageNameOf(size: Int): String = when (size) {
        1 -> "决赛"
        2 -> "半决赛"
        4 -> "四分之一决赛"
        8 -> "八分之一决赛"
        16 -> "十六分之一决赛"
        else -> "淘汰赛"
    }

    /** 把一份积分榜响应（content.rounds[]）拆成积分表和淘汰赛阶段。 */
    fun parseStandingSection(json: String): DqSection {
        // Malformed JSON or a missing content/rounds node yields an empty DqSection rather than an
        // exception.
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return DqSection()
        val content = root.optJSONObject("content") ?: return DqSection()
        val rounds = content.optJSONArray("rounds") ?: return DqSection()

        val tables = mutableListOf<NbaRankTable>()
        val stages = mutableListOf<DqBracketStage>()

        // Each round is classified only by the keys of its first data element, so that shape is
        // applied to the whole round; rounds with empty or missing data are skipped.
        for (i in 0 until rounds.length()) {
            val node = rounds.optJSONObject(i) ?: continue
            val c = node.optJSONObject("content") ?: continue
            val roundName = c.optString("name")
            val data = c.optJSONArray("data") ?: continue
            if (data.length() == 0) continue
            val first = data.optJSONObject(0) ?: continue

            when {
                // 分组轮：data 里每一项是一个小组，各带 data 和可选 header（缺省用本轮 header），表名为“轮名 组名”。
                first.has("data") -> {
                    for (g in 0 until data.length()) {
                        val group = data.optJSONObject(g) ?: continue
                        val rows = group.optJSONArray("data") ?: continue
                        if (rows.length() == 0) continue
                        // A group without its own header falls back to the round header; if
                        // neither exists, the group is dropped.
                        val header = group.optJSONArray("header") ?: c.optJSONArray("header") ?: continue
                        val groupName = listOf(roundName, group.optString("name"))
                            .filter { it.isNotBlank() }.joinToString(" ")
                        tables += buildStanding(groupName, header.toStringList(), rows)
                    }
                }
                // 标准积分榜：行里带 team_name 或 points；“联赛”/“常规赛”不作表名。
                first.has("team_name") || first.has("points") -> {
                    val header = c.optJSONArray("header") ?: continue
                    // Clearing the name for these two round names leaves the resulting table
                    // untitled.
                    val cleanName = if (roundName == "联赛" || roundName == "常规赛") "" else roundName
                    tables += buildStanding(cleanName, header.toStringList(), data)
                }
                // 淘汰赛对阵：TeamA/TeamB 各带若干场 matches，按轮分成阶段。
                first.has("TeamA") -> stages += buildStages(data)
                // 逐场列出的淘汰赛：整轮作为一个阶段，胜负按 fs 比分判定。
                first.has("team_A_name") -> {
                    val ties = mutableListOf<DqKnockout>()
                    for (m in 0 until data.length()) {
                        val match = data.optJSONObject(m) ?: continue
                        val teamA = match.optString("team_A_name")
                        val teamB = match.optString("team_B_name")
                        if (teamA.isBlank() && teamB.isBlank()) continue
                        val scoreA = match.optString("fs_A").toIntOrNull()
                        val scoreB = match.optString("fs_B").toIntOrNull()
                        val score = matchScore(
                            match.optString("fs_A"), match.optString("fs_B"),
                            match.optString("ps_A"), match.optString("ps_B"),
                        )
                        // Only full-time scores decide the winner here; equal or non-numeric fs
                        // values leave both flags false.
                        val winnerA = scoreA != null && scoreB != null && scoreA > scoreB
                        val winnerB = scoreA != null && scoreB != null && scoreB > scoreA
                        ties += DqKnockout(teamA, teamB, score, winnerA, winnerB)
                    }
                    if (ties.isNotEmpty()) stages += DqBracketStage(roundName.ifBlank { "淘汰赛" }, ties)
                }
                // 其它形状不产出内容。
                else -> Unit
            }
        }
        return DqSection(tables, stages)
    }

    /** 把 TeamA/TeamB 对阵按 round_id 分成淘汰赛阶段，阶段名由该轮对阵数推出。 */
    private fun buildStages(nodes: JSONArray): List<DqBracketStage> {
        // HashMap keeps no insertion order, so order records each stage key the first time it is
        // seen.
        val order = mutableListOf<String>()
        val groups = HashMap<String, MutableList<DqKnockout>>()

        for (i in 0 until nodes.length()) {
            val node = nodes.optJSONObject(i) ?: continue
            val teamAObj = node.optJSONObject("TeamA") ?: continue
            val teamBObj = node.optJSONObject("TeamB") ?: continue
            val teamA = teamAObj.optString("name")
            val teamB = teamBObj.optString("name")
            if (teamA.isBlank() && teamB.isBlank()) continue

            // 胜者先比各场 fs 之和，平则比 ps 之和，仍分不出再看顶层 total_score；都没有就两边都为 false。
            var goalsA = 0; var goalsB = 0; var hasPs = false; var psA = 0; var psB = 0
            val games = node.optJSONArray("matches")
            val legs = mutableListOf<String>()
            var round = ""
            if (games != null) {
                for (g in 0 until games.length()) {
                    val m = games.optJSONObject(g) ?: continue
                    // The stage key comes from the first match that has a non-blank round_id.
                    if (round.isBlank()) round = m.optString("round_id")
                    val fA = m.optString("fs_A"); val fB = m.optString("fs_B")
                    val gPsA = m.optString("ps_A"); val gPsB = m.optString("ps_B")
                    matchScore(fA, fB, gPsA, gPsB).takeIf { it.isNotBlank() }?.let { legs += it }
                    // Non-numeric scores add 0. For example, legs 60-61 and 70-65 sum to 130 vs
                    // 126, so team A wins without looking at penalties.
                    goalsA += fA.toIntOrNull() ?: 0
                    goalsB += fB.toIntOrNull() ?: 0
                    if (gPsA.isNotBlank() && gPsB.isNotBlank()) {
                        // hasPs is set only when some leg has both penalty values, so a draw
                        // without penalties moves on to total_score.
                        hasPs = true; psA += gPsA.toIntOrNull() ?: 0; psB += gPsB.toIntOrNull() ?: 0
                    }
                }
            }
            var winnerA = goalsA > goalsB
            var winnerB = goalsB > goalsA
            if (!winnerA && !winnerB && hasPs) { winnerA = psA > psB; winnerB = psB > psA }
            if (!winnerA && !winnerB) {
                // 平局或无场次时用 total_score（如“49-52”）判定胜负。
                val ts = node.optString("total_score")
                if (ts.contains("-")) {
                    // For example, "49-52" splits into [49, 52], which marks team B as the winner.
                    // Unparsable parts become 0, and a split that does not give exactly two parts
                    // leaves both flags false.
                    val sides = ts.split("-").map { it.trim().toIntOrNull() ?: 0 }
                    if (sides.size == 2) { winnerA = sides[0] > sides[1]; winnerB = sides[1] > sides[0] }
                }
            }
            // 按 round_id 聚合对阵；没有 round_id 时用节点序号作键。
            val stageKey = round.ifBlank { "i$i" }
            if (stageKey !in groups) { order += stageKey; groups[stageKey] = mutableListOf() }
            groups.getValue(stageKey) += DqKnockout(teamA, teamB, legs.joinToString(" / "), winnerA, winnerB)
        }

        // 阶段按首次出现的顺序输出。
        return order.map { key ->
            val ties = groups.getValue(key)
            DqBracketStage(stageNameOf(ties.size), ties)
        }
    }

    private fun buildStanding(title: String, header: List<String>, data: JSONArray): NbaRankTable {
        // A rank column is always prepended, so headers has one more entry than the upstream
        // header.
        val headers = buildList { add("排名"); addAll(header) }
        val rows = (0 until data.length()).mapNotNull { r ->
            val item = data.optJSONObject(r) ?: return@mapNotNull null
            buildList<String> {
                add(item.optString("rank"))
                // 表头第一列是队名列，取 team_name；其余列按表头映射。
                if (header.isNotEmpty()) add(item.optString("team_name"))
                for (h in header.drop(1)) add(standingCell(h, item))
            }
        }
        return NbaRankTable(title, headers, rows)
    }

    /**
     * Delegates to the full section parse and discards the knockout stages.
     */
    fun parseStanding(json: String): List<NbaRankTable> = parseStandingSection(json).tables

    fun parsePersonRanking(json: String): List<NbaRankTable> {
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return emptyList()
        val content = root.optJSONObject("content") ?: return emptyList()
        val data = content.optJSONArray("data") ?: return emptyList()
        // Missing or empty data returns no tables instead of a table with only headers.
        if (data.length() == 0) return emptyList()
        // 统计列标题取 header 的最后一项，空则用“总计”。
        val statHeader = content.optJSONArray("header")?.toStringList()
            ?.lastOrNull()?.takeIf { it.isNotBlank() } ?: "总计"
        val headers = listOf("排名", "球员", "球队", statHeader)
        val rows = (0 until data.length()).mapNotNull { i ->
            val item = data.optJSONObject(i) ?: return@mapNotNull null
            listOf(item.optString("rank"), item.optString("person_name"), item.optString("team_name"), item.optString("count"))
        }
        return listOf(NbaRankTable("", headers, rows))
    }

    fun parseTeamRanking(json: String): List<NbaRankTable> {
        val root = runCatching { JSONObject(json) }.getOrNull() ?: return emptyList()
        val content = root.optJSONObject("content") ?: return emptyList()
        val data = content.optJSONArray("data") ?: return emptyList()
        if (data.length() == 0) return emptyList()
        // A missing header uses the default list. A present but empty header makes lastOrNull
        // null, so the default label is used. A blank last item is kept as is.
        val headerParts = content.optJSONArray("header")?.toStringList() ?: listOf("球队", "总计")
        val score = headerParts.lastOrNull() ?: "总计"
        val headers = listOf("排名", "球队", score)
        val rows = (0 until data.length()).mapNotNull { i ->
            val item = data.optJSONObject(i) ?: return@mapNotNull null
            listOf(item.optString("rank"), item.optString("team_name"), item.optString("count"))
        }
        return listOf(NbaRankTable("", headers, rows))
    }
}
