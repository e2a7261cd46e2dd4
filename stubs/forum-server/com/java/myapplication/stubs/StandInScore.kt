/*
 * Answers schedule, rating and NBA requests from in-memory lists, so the NBA game pages show
 * figures derived from final scores and season totals rather than recorded game events.
 */
package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): the pages and JSON of schedules, score trees, player ratings and comments, NBA tables.
// Everything is computed from the data below (and the core's scores and scoreCommentLights, which the account's writes change).

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** A scored thing (a leaf: player, item) or a node holding them: a subject (parent ""), a round or a group (bizNo numeric). */
data class ScoreNode(val bizType: String, val bizNo: String, val name: String, val parent: String = "",
                     val image: String = "", val desc: String = "", val teamId: String = "", val common: Boolean = false)

/** A comment on a scored thing; parentId is the comment it replies to ("" for a top-level comment). */
data class ScoreComment(val id: String, val bizType: String, val bizNo: String, val puid: String, val content: String,
                        val parentId: String = "", val images: List<String> = emptyList(), val ip: String = "",
                        val createdAt: Long = System.currentTimeMillis())

/** A match of a schedule channel on a day (yyyy-MM-dd); status NOT_STARTED, LIVE or FINISHED; its score subject, if any. */
data class ScheduledMatch(val channel: String, val day: String, val matchId: String, val home: String, val away: String,
                          val startAt: Long = 0, val status: String = "NOT_STARTED", val homeScore: Int? = null, val awayScore: Int? = null,
                          val name: String = "", val round: String = "", val scoreBizType: String? = null, val scoreBizNo: String? = null)

/** A knockout tie of a football competition, one leg; ties of one round share round. */
data class FootballTie(val round: String, val home: String, val away: String, val homeGoals: Int, val awayGoals: Int)

data class NbaTeam(val name: String, val conference: String, val division: String)
/** A game; its id is its index in nbaGames, day (yyyy-MM-dd) lists it under that date. */
data class NbaGame(val home: String, val away: String, val homePts: Int, val awayPts: Int, val day: String = "")
/** A player's season totals: pts, reb, asts, stl, blk, fgm, fga, tpm, tpa, ftm, fta. */
data class NbaPlayer(val name: String, val team: String, val games: Int, val totals: Map<String, Int>)

private const val PAGE = 20
private val ZONE = ZoneId.of("Asia/Shanghai")
private val STATUS_TEXT = mapOf("NOT_STARTED" to "未开始", "LIVE" to "进行中", "FINISHED" to "已结束")
private val SIMPLE_METRICS = mapOf("pts" to "得分", "reb" to "篮板", "asts" to "助攻", "stl" to "抢断", "blk" to "盖帽")
private val SHOOTING = listOf(Triple("fgp", "fg", "投篮"), Triple("tpp", "tp", "三分"), Triple("ftp", "ft", "罚球"))

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.scoreArea(call: ForumStandIn.Call): MockResponse? {
    if (call.req.method != "GET") return null
    val me = userOf(call)?.puid
    return when (call.host) {
        "games.mobileapi.hupu.com" -> when (call.path) {
            "/bpl/schedule/list" -> json(ok(JSONObject().put("days", scheduleDays(call.query("channel")))))
            "/bpl/score/tree" -> node(call)?.let { json(ok(tree(it))) } ?: missing()
            "/bpl/score/groups" -> {
                val groups = children(call.query("roundBizNo")).filter { it.bizType == call.query("subType") && children(it.bizNo).isNotEmpty() }
                json(ok(JSONObject().put("groups", JSONArray(groups.map {
                    JSONObject().put("groupId", it.bizNo.toLong()).put("name", it.name).put("logo", it.image)
                        .put("rootNodeId", it.bizNo.toLong()).put("childCount", children(it.bizNo).size)
                }))))
            }
            "/bpl/score/nodes" -> json(ok(JSONObject().put("nodes", JSONArray(children(call.query("rootNodeId")).map(::itemJson)))))
            "/bpl/score/self" -> node(call)?.let { n ->
                json(ok(JSONObject().put("scoreAvg", average(n)).put("scorePersonCount", raters(n))
                    .put("myScore", me?.let { scores[Triple(it, n.bizType, n.bizNo)] } ?: 0)))
            } ?: missing()
            "/bpl/score/common" -> node(call)?.let { n ->
                json(ok(JSONObject().put("name", n.name).put("image", n.image).put("bizNo", n.bizNo).put("scorePersonCount", raters(n))
                    .put("items", JSONArray(hotList(n).map(::itemJson)))))
            } ?: missing()
            "/bpl/comment/list" -> node(call)?.let { n ->
                val top = comments(n.bizType, n.bizNo, "").sortedByDescending { it.id.toLong() }
                val cursor = call.query("cursor").toLongOrNull() ?: 0
                val rest = if (cursor > 0) top.filter { it.id.toLong() < cursor } else top
                val page = rest.take(PAGE)
                json(ok(JSONObject().put("list", JSONArray(page.map { commentJson(it, me, true) })).put("total", top.size)
                    .put("nextCursor", page.lastOrNull()?.id?.toLong() ?: cursor).put("hasNextPage", rest.size > PAGE)))
            } ?: missing()
            "/bpl/comment/hottest" -> node(call)?.let { n ->
                val top = comments(n.bizType, n.bizNo, "").sortedWith(compareByDescending<ScoreComment> { lights(it).size }
                    .thenByDescending { it.id.toLong() })
                val pageNo = call.query("pageNo").toIntOrNull()?.coerceAtLeast(1) ?: 1
                json(ok(JSONObject().put("hotList", JSONArray(top.drop((pageNo - 1) * PAGE).take(PAGE).map { commentJson(it, me, true) }))
                    .put("total", top.size).put("pageNo", pageNo).put("hasNextPage", pageNo * PAGE < top.size)))
            } ?: missing()
            "/bpl/comment/replies" -> {
                val parent = scoreComments[call.query("commentId")] ?: return missing()
                val all = comments(parent.bizType, parent.bizNo, parent.id).let { list ->
                    when (call.query("sort")) {
                        "brightest" -> list.sortedWith(compareByDescending<ScoreComment> { lights(it).size }.thenBy { it.id.toLong() })
                        "earliest" -> list.sortedBy { it.id.toLong() }
                        else -> list.sortedByDescending { it.id.toLong() }
                    }
                }
                val offset = call.query("cursor").toIntOrNull()?.coerceAtLeast(0) ?: 0
                val page = all.drop(offset).take(PAGE)
                json(ok(JSONObject().put("list", JSONArray(page.map { commentJson(it, me, true) })).put("total", all.size)
                    .put("nextCursor", offset + page.size).put("hasNextPage", offset + page.size < all.size)))
            }
            else -> null
        }
        "m.hupu.com" -> when {
            call.path == "/score" -> page(JSONObject().put("subjects", JSONArray(scoreNodes.filter { it.common && it.parent.isEmpty() }.map { s ->
                JSONObject().put("bizType", s.bizType).put("bizNo", s.bizNo).put("name", s.name).put("image", s.image)
                    .put("items", JSONArray(hotList(s).take(3).map(::itemJson)))
            })))
            call.path.startsWith("/soccer/schedule/") -> page(JSONObject().put("schedule", soccerDays(call.path.substringAfterLast('/'))))
            else -> null
        }
        "nba.hupu.com" -> when {
            call.path == "/standings" -> table(standings(call.query("group") == "division"))
            call.path.startsWith("/stats/players/") -> playerTable(call.path.substringAfterLast('/'))?.let(::table) ?: missing()
            call.path == "/stats/teams" -> table(teamTable())
            call.path.startsWith("/games/") -> gamePage(call.path.removePrefix("/games/")) ?: missing()
            else -> null
        }
        else -> null
    }
}

private fun ForumStandIn.missing() = json(fail(404, "不存在"), 404)

private fun ForumStandIn.node(call: ForumStandIn.Call): ScoreNode? =
    scoreNodes.firstOrNull { it.bizType == call.query("outBizType") && it.bizNo == call.query("outBizNo") }

private fun ForumStandIn.children(bizNo: String) = scoreNodes.filter { it.parent == bizNo }

private fun ForumStandIn.leaves(n: ScoreNode): List<ScoreNode> = children(n.bizNo).let { c -> if (c.isEmpty()) listOf(n) else c.flatMap { leaves(it) } }

private fun ForumStandIn.ratings(n: ScoreNode) = leaves(n).flatMap { leaf ->
    scores.entries.filter { it.key.second == leaf.bizType && it.key.third == leaf.bizNo }
}

private fun ForumStandIn.raters(n: ScoreNode) = ratings(n).map { it.key.first }.toSet().size

private fun ForumStandIn.average(n: ScoreNode): String =
    ratings(n).map { it.value }.takeIf { it.isNotEmpty() }?.average()?.let { "%.1f".format(it) } ?: "0.0"

/** The leaves under a subject, best average first. */
private fun ForumStandIn.hotList(n: ScoreNode) = leaves(n).sortedByDescending { average(it).toDouble() }

private fun ForumStandIn.itemJson(n: ScoreNode): JSONObject {
    val hot = comments(n.bizType, n.bizNo, "").maxWithOrNull(compareBy<ScoreComment> { lights(it).size }.thenBy { it.id.toLong() })
    return JSONObject().put("bizId", n.bizNo).put("bizType", n.bizType).put("name", n.name).put("image", n.image)
        .put("scoreAvg", average(n)).put("scorePersonCount", raters(n)).put("hotComment", hot?.content.orEmpty())
        .put("teamId", n.teamId).put("desc", n.desc)
}

/** A subject's rounds (children holding others) with their leaves; a subject of leaves only is a flat list. */
private fun ForumStandIn.tree(s: ScoreNode): JSONObject {
    val out = JSONObject().put("name", s.name).put("image", s.image).put("bizNo", s.bizNo).put("scorePersonCount", raters(s))
    val rounds = children(s.bizNo).filter { children(it.bizNo).isNotEmpty() }
    if (rounds.isEmpty()) return out.put("items", JSONArray(children(s.bizNo).map(::itemJson)))
    return out.put("rounds", JSONArray(rounds.map { r ->
        JSONObject().put("bizId", r.bizNo).put("name", r.name).put("scorePersonCount", raters(r))
            .put("items", JSONArray(children(r.bizNo).filter { children(it.bizNo).isEmpty() }.map(::itemJson)))
    }))
}

// ---- comments ----

private fun ForumStandIn.comments(bizType: String, bizNo: String, parentId: String) =
    scoreComments.values.filter { it.bizType == bizType && it.bizNo == bizNo && it.parentId == parentId }

private fun subjectOf(c: ScoreComment) = "${c.bizType}-${c.bizNo}"

private fun ForumStandIn.lights(c: ScoreComment) = scoreCommentLights.filter { it.second == subjectOf(c) && it.third == c.id }

private fun ForumStandIn.descendants(c: ScoreComment): Int =
    comments(c.bizType, c.bizNo, c.id).sumOf { 1 + descendants(it) }

/** A comment as the app reads it; lightCount counts the others' lights, hasLight the reader's own. Two earliest replies ride along. */
private fun ForumStandIn.commentJson(c: ScoreComment, me: String?, withReplies: Boolean): JSONObject {
    val user = users[c.puid]
    val lit = lights(c)
    val replies = comments(c.bizType, c.bizNo, c.id).sortedBy { it.id.toLong() }
    return JSONObject().put("commentId", c.id).put("content", c.content).put("images", JSONArray(c.images))
        .put("user", JSONObject().put("euid", user?.euid.orEmpty()).put("name", user?.name.orEmpty()).put("header", user?.avatar.orEmpty()))
        .put("score", scores[Triple(c.puid, c.bizType, c.bizNo)] ?: 0)
        .put("createTime", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(Instant.ofEpochMilli(c.createdAt).atZone(ZONE)))
        .put("ipLocation", c.ip).put("subjectId", subjectOf(c)).put("parentCommentId", c.parentId)
        .put("hasLight", lit.any { it.first == me }).put("lightCount", lit.count { it.first != me })
        .put("replyCount", replies.size).put("descendantCount", descendants(c))
        .put("replies", JSONArray(if (withReplies) replies.take(2).map { commentJson(it, me, false) } else emptyList()))
}

// ---- schedules ----

private fun dateText(day: String): String {
    val d = LocalDate.parse(day)
    return "%02d月%02d日 %s".format(d.monthValue, d.dayOfMonth, "一二三四五六日".let { "周" + it[d.dayOfWeek.value - 1] })
}

private fun timeText(at: Long) = DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochMilli(at).atZone(ZONE))

private fun ForumStandIn.days(channel: String) =
    schedule.filter { it.channel == channel }.sortedBy { it.startAt }.groupBy { it.day }.toSortedMap()

private fun ForumStandIn.scheduleDays(channel: String) = JSONArray(days(channel).map { (day, matches) ->
    JSONObject().put("dayTime", day).put("dateBlock", dateText(day)).put("matches", JSONArray(matches.map { m ->
        fun team(name: String, score: Int?) = JSONObject().put("memberId", name).put("name", name).put("baseScore", score?.toString().orEmpty())
        val subject = scoreNodes.firstOrNull { it.bizType == m.scoreBizType && it.bizNo == m.scoreBizNo }
        val best = subject?.let { s -> leaves(s).filter { it != s && ratings(it).isNotEmpty() }.maxByOrNull { average(it).toDouble() } }
        val h = m.homeScore; val a = m.awayScore
        JSONObject().put("matchId", m.matchId).put("status", m.status).put("statusDesc", STATUS_TEXT[m.status])
            .put("introduction", m.round).put("matchName", m.name).put("startTimestamp", m.startAt).put("startTimeText", timeText(m.startAt))
            .put("scoreCountText", subject?.let { "${raters(it)}人评分" }.orEmpty())
            .put("home", team(m.home, h)).put("away", team(m.away, a))
            .put("winnerMemberId", if (m.status == "FINISHED" && h != null && a != null && h != a) (if (h > a) m.home else m.away) else null)
            .put("playerScore", best?.let { JSONObject().put("name", it.name).put("image", it.image).put("scoreAvg", average(it)) })
            .put("scoreBizType", m.scoreBizType).put("scoreBizNo", m.scoreBizNo)
    }))
})

private fun ForumStandIn.soccerDays(channel: String) = JSONArray(days(channel).map { (day, matches) ->
    JSONObject().put("date", day).put("dateText", dateText(day)).put("games", JSONArray(matches.map { m ->
        JSONObject().put("gameId", m.matchId).put("state", m.status).put("stateText", STATUS_TEXT[m.status])
            .put("homeTeam", JSONObject().put("teamId", m.home).put("name", m.home))
            .put("awayTeam", JSONObject().put("teamId", m.away).put("name", m.away))
            .put("homeScore", m.homeScore?.toString().orEmpty()).put("awayScore", m.awayScore?.toString().orEmpty())
            .put("competition", m.name).put("round", m.round).put("beginTime", m.startAt).put("beginTimeText", timeText(m.startAt))
            .put("scoreNo", m.scoreBizNo)
    }))
})

// ---- NBA tables: rows of cells, a one-cell row titles the table after it ----

private fun table(rows: List<List<String>>) =
    html(rows.joinToString("", "<table>", "</table>") { cells -> tr(cells, if (cells.firstOrNull() == "排名") "th" else "td") })

private fun pct(made: Int, tried: Int) = if (tried == 0) "-" else "%.1f%%".format(made * 100.0 / tried)

private fun ForumStandIn.standings(division: Boolean): List<List<String>> {
    val record = nbaTeams.values.associateWith { t ->
        val games = nbaGames.filter { it.home == t.name || it.away == t.name }
        val won = games.count { (it.home == t.name) == (it.homePts > it.awayPts) }
        won to games.size - won
    }
    return record.keys.groupBy { if (division) it.division else it.conference }.toSortedMap().flatMap { (group, teams) ->
        val sorted = teams.sortedByDescending { t -> record[t]!!.let { (w, l) -> if (w + l == 0) 0.0 else w.toDouble() / (w + l) } }
        val (lw, ll) = record[sorted.first()]!!
        listOf(listOf(group), listOf("排名", "球队", "胜", "负", "胜率", "胜场差")) + sorted.mapIndexed { i, t ->
            val (w, l) = record[t]!!
            listOf("${i + 1}", t.name, "$w", "$l", if (w + l == 0) "-" else "%.3f".format(w.toDouble() / (w + l)),
                if (i == 0) "-" else "%.1f".format(((lw - w) + (l - ll)) / 2.0))
        }
    }
}

private fun perGame(total: Int, games: Int) = if (games == 0) "-" else "%.1f".format(total.toDouble() / games)

private fun ForumStandIn.playerTable(metric: String): List<List<String>>? {
    SIMPLE_METRICS[metric]?.let { label ->
        val sorted = nbaPlayers.sortedByDescending { (it.totals[metric] ?: 0).toDouble() / it.games.coerceAtLeast(1) }
        return listOf(listOf("排名", "球员", "球队", label, "场次")) + sorted.mapIndexed { i, p ->
            listOf("${i + 1}", p.name, p.team, perGame(p.totals[metric] ?: 0, p.games), "${p.games}")
        }
    }
    val (_, key, label) = SHOOTING.firstOrNull { it.first == metric } ?: return null
    fun made(p: NbaPlayer) = p.totals["${key}m"] ?: 0
    fun tried(p: NbaPlayer) = p.totals["${key}a"] ?: 0
    val sorted = nbaPlayers.filter { tried(it) > 0 }.sortedByDescending { made(it).toDouble() / tried(it) }
    return listOf(listOf("", "", label), listOf("排名", "球员", "命中", "出手", "命中率", "球队")) + sorted.mapIndexed { i, p ->
        listOf("${i + 1}", p.name, perGame(made(p), p.games), perGame(tried(p), p.games), pct(made(p), tried(p)), p.team)
    }
}

/** Team averages from its players' totals over the team's games. */
private fun ForumStandIn.teamTable(): List<List<String>> {
    val rows = nbaTeams.values.mapNotNull { t ->
        val games = nbaGames.count { it.home == t.name || it.away == t.name }.takeIf { it > 0 } ?: return@mapNotNull null
        val sum = { k: String -> nbaPlayers.filter { it.team == t.name }.sumOf { it.totals[k] ?: 0 } }
        val cells = SHOOTING.flatMap { (_, k, _) -> listOf(perGame(sum("${k}m"), games), perGame(sum("${k}a"), games), pct(sum("${k}m"), sum("${k}a"))) }
        Triple(t.name, sum("pts").toDouble() / games, cells + perGame(sum("pts"), games))
    }.sortedByDescending { it.second }
    return listOf(listOf("", "") + SHOOTING.map { it.third } + "得分",
        listOf("排名", "球队") + List(3) { listOf("命中", "出手", "命中率") }.flatten() + "") +
        rows.mapIndexed { i, (name, _, cells) -> listOf("${i + 1}", name) + cells }
}

// ---- NBA games: the day's list, a box score (quarters, each team's players) and the play-by-play ----

private fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
    .setBody("<html><body>$body</body></html>")

private fun tr(cells: List<String>, tag: String = "td", attrs: String = "") =
    cells.joinToString("", "<tr$attrs>", "</tr>") { "<$tag>${it.replace("&", "&amp;")}</$tag>" }

/** Points of four quarters that add up to [pts]. */
private fun quarterPts(pts: Int) = List(4) { pts / 4 + if (it < pts % 4) 1 else 0 }

/**
 * Quarter scores are the final score split as evenly as possible, with the first quarters taking
 * the remainder: 103 gives 25 each plus one for the first three quarters, so 26, 26, 26, 25. A
 * real box score shows the points actually scored in each quarter.
 */
private fun quarterTable(g: NbaGame) = "<table class=\"quarters\">" + tr(listOf("球队", "1", "2", "3", "4", "总分"), "th") +
    tr(listOf(g.away) + quarterPts(g.awayPts).map { "$it" } + "${g.awayPts}") +
    tr(listOf(g.home) + quarterPts(g.homePts).map { "$it" } + "${g.homePts}") + "</table>"

private val BOX_COLUMNS = listOf("投篮", "3分", "罚球", "篮板", "助攻", "抢断", "封盖", "得分")

/** A player's line in a game: his season average of each stat, rounded. */
private fun boxLine(p: NbaPlayer): List<Int> {
    fun avg(k: String) = Math.round((p.totals[k] ?: 0).toDouble() / p.games.coerceAtLeast(1)).toInt()
    return listOf("fgm", "fga", "tpm", "tpa", "ftm", "fta", "reb", "asts", "stl", "blk", "pts").map(::avg)
}

private fun boxCells(v: List<Int>) = listOf("${v[0]}-${v[1]}", "${v[2]}-${v[3]}", "${v[4]}-${v[5]}") + v.drop(6).map { "$it" }

private fun ForumStandIn.teamBox(team: String): String {
    // Starters are simply the five players with the highest rounded season points average, and the
    // position cell is left empty. A real box score lists the game's actual starters and their
    // positions.
    val lines = nbaPlayers.filter { it.team == team }.map { it to boxLine(it) }.sortedByDescending { it.second.last() }
    val sections = listOf("首发" to lines.take(5), "替补" to lines.drop(5)).filter { it.second.isNotEmpty() }
    // The totals row adds the players' rounded season averages, so a team's points in it can
    // differ from the game's final score used by the quarter table above.
    val total = List(11) { i -> lines.sumOf { it.second[i] } }
    return "<table class=\"team\">" + tr(listOf(team)) + sections.joinToString("") { (title, rows) ->
        tr(listOf(title, "位置") + BOX_COLUMNS, "th") + rows.joinToString("") { (p, v) -> tr(listOf(p.name, "") + boxCells(v)) }
    } + "<tr><td><b>统计</b></td><td></td>" + boxCells(total).joinToString("") { "<td>$it</td>" } + "</tr></table>"
}

/** Each quarter: a start note, each team's points of the quarter as one play (the last one marked important), an end note. */
private fun ForumStandIn.plays(g: NbaGame): String {
    // Each quarter gets exactly four rows at fixed clock marks (12:00, 06:00, 00:30, 00:00), and
    // each team's whole quarter tally is booked as a single play credited to its top season
    // scorer. A real play-by-play lists every play with its own time.
    val rows = StringBuilder()
    var away = 0; var home = 0
    val aq = quarterPts(g.awayPts); val hq = quarterPts(g.homePts)
    fun top(team: String) = nbaPlayers.filter { it.team == team }.maxByOrNull { it.totals["pts"] ?: 0 }?.name ?: team
    for (q in 1..4) {
        rows.append(tr(listOf("12:00", "", "第${q}节开始", "$away-$home"), attrs = " data-q=\"$q\" class=\"note\""))
        away += aq[q - 1]
        rows.append(tr(listOf("06:00", g.away, "${top(g.away)}等本节得${aq[q - 1]}分", "$away-$home"), attrs = " data-q=\"$q\""))
        home += hq[q - 1]
        rows.append(tr(listOf("00:30", g.home, "${top(g.home)}等本节得${hq[q - 1]}分", "$away-$home"),
            attrs = " data-q=\"$q\"" + if (q == 4) " class=\"important\"" else ""))
        rows.append(tr(listOf("00:00", "", "第${q}节结束", "$away-$home"), attrs = " data-q=\"$q\" class=\"note\""))
    }
    // The info table carries only the game's day, and an empty day still gives the row. A real
    // game page also shows details such as the tip-off time.
    return "<table class=\"info\">" + tr(listOf("开赛", g.day)) + "</table>" + quarterTable(g) + "<table class=\"plays\">$rows</table>"
}

private fun ForumStandIn.gamePage(rest: String): MockResponse? {
    val game = { id: String -> id.toIntOrNull()?.let { nbaGames.getOrNull(it) } }
    return when {
        rest.startsWith("boxscore/") -> game(rest.removePrefix("boxscore/"))?.let { g -> html(quarterTable(g) + teamBox(g.away) + teamBox(g.home)) }
        rest.startsWith("playbyplay/") -> game(rest.removePrefix("playbyplay/"))?.let { g -> html(plays(g)) }
        else -> html("<table class=\"games\">" + nbaGames.withIndex().filter { it.value.day == rest }.joinToString("") { (i, g) ->
            tr(listOf(g.away, "${g.awayPts}", g.home, "${g.homePts}"), attrs = " data-gid=\"$i\"")
        } + "</table>")
    }
}
