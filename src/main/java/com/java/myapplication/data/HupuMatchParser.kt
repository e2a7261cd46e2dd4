/*
 * Turns score-page responses into models: schedule days and matches, a football schedule read from
 * a web page's embedded data, score trees, groups, nodes, the user's own score, and comment pages.
 * Each API body is unwrapped by data(), which falls back to an empty JSONObject, and the str and
 * objects helpers then read fields. As a result, bad JSON yields empty strings, zeros and empty
 * lists instead of exceptions. All comment pages share comment(), which recurses into inline
 * replies, and each page carries a cursor value for the next request.
 */
package com.java.myapplication.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * 比分页的数据解析：赛程（接口 JSON；足球为网页）、评分树、分组与节点、自己的打分、评论与回复。
 * 评分接口返回 {code, msg, data}，这里只读 data；缺的字段取空值，列表为空。
 */
object HupuMatchParser {
    /** 接口的 data 对象；JSON 坏或没有 data 时为空对象。 */
    internal fun data(json: String): JSONObject =
        runCatching { JSONObject(json).optJSONObject("data") }.getOrNull() ?: JSONObject()

    /** 非空字符串字段；缺失、null 或空串为 null。 */
    internal fun JSONObject.str(name: String): String? =
        if (isNull(name)) null else optString(name).takeIf { it.isNotEmpty() }

    /**
     * Array entries that are not JSON objects are skipped, and a null array gives an empty list.
     */
    internal fun <T> JSONArray?.objects(f: (JSONObject) -> T): List<T> =
        if (this == null) emptyList() else (0 until length()).mapNotNull { optJSONObject(it)?.let(f) }

    // ── 赛程 ──

    /** 赛程接口：data.days[]，每天 {dayTime, dateBlock, matches[]}。 */
    fun parseSchedule(json: String): List<HupuMatchDay> =
        data(json).optJSONArray("days").objects { d ->
            HupuMatchDay(d.optString("dayTime"), d.optString("dateBlock"), d.optJSONArray("matches").objects(::match))
        }

    /**
     * Fields read through str become null when they are absent or empty; the others fall back to
     * empty strings or 0 through optString and optLong.
     */
    private fun match(m: JSONObject) = HupuMatch(
        matchId = m.optString("matchId"),
        statusDesc = m.optString("statusDesc"),
        status = m.optString("status"),
        matchType = m.optString("matchType"),
        introduction = m.optString("introduction"),
        matchName = m.optString("matchName"),
        startTimeText = m.optString("startTimeText"),
        startTimestamp = m.optLong("startTimestamp"),
        scoreCountText = m.optString("scoreCountText"),
        home = m.optJSONObject("home")?.let(::team),
        away = m.optJSONObject("away")?.let(::team),
        winnerMemberId = m.str("winnerMemberId"),
        playerScore = m.optJSONObject("playerScore")?.let {
            HupuPlayerScore(it.optString("name"), it.str("image"), it.optString("scoreAvg"))
        },
        scoreBizType = m.str("scoreBizType"),
        scoreBizNo = m.str("scoreBizNo"),
    )

    /**
     * The positional order is memberId, name, logo, baseScore, extraScore, bigScore;
     * parseSoccerSchedule reuses the extraScore slot for the penalty score.
     */
    private fun team(t: JSONObject) = HupuMatchTeam(
        t.optString("memberId"), t.optString("name"), t.str("logo"), t.optString("baseScore"), t.str("extraScore"), t.str("bigScore"),
    )

    /**
     * 足球赛程网页：pageProps.schedule[]，每天 {date, dateText, games[]}；比赛 {gameId, homeTeam, awayTeam,
     * homeScore, awayScore, homePenalty, awayPenalty, state, stateText, competition, round, beginTime, beginTimeText, scoreNo}。
     * 已完赛（state = FINISHED）时比分（同分再比点球）高的一方为胜者。
     */
    fun parseSoccerSchedule(html: String): List<HupuMatchDay> =
        HupuParser.pageProps(html)?.optJSONArray("schedule").objects { d ->
            HupuMatchDay(d.optString("date"), d.optString("dateText"), d.optJSONArray("games").objects { g ->
                fun side(prefix: String) = g.optJSONObject("${prefix}Team")?.let {
                    // The team id, name and logo come from the nested team object, but the score
                    // and penalty come from the game object under the same prefix, e.g. homeScore
                    // and homePenalty.
                    HupuMatchTeam(it.optString("teamId"), it.optString("name"), it.str("logo"),
                        g.optString("${prefix}Score"), g.str("${prefix}Penalty"), null)
                }
                val home = side("home")
                val away = side("away")
                val h = home?.baseScore?.toIntOrNull()
                val a = away?.baseScore?.toIntOrNull()
                // A winner is set only for FINISHED games where both scores are numeric. E.g. 1–1
                // with penalties 4 and 3 gives home, while 2–2 with no penalties compares 0 with 0
                // and gives no winner.
                val winner = if (g.optString("state") != "FINISHED" || h == null || a == null) null else when {
                    h != a -> if (h > a) home.memberId else away.memberId
                    else -> {
                        // A missing or non-numeric penalty counts as 0.
                        val hp = home.extraScore?.toIntOrNull() ?: 0
                        val ap = away.extraScore?.toIntOrNull() ?: 0
                        if (hp == ap) null else if (hp > ap) home.memberId else away.memberId
                    }
                }
                // The page carries no score count or player score, so scoreCountText is empty and
                // playerScore is null; scoreBizType is fixed to football_match for every game.
                HupuMatch(
                    matchId = g.optString("gameId"), statusDesc = g.optString("stateText"), status = g.optString("state"),
                    introduction = g.optString("round"), matchName = g.optString("competition"),
                    startTimeText = g.optString("beginTimeText"), startTimestamp = g.optLong("beginTime"), scoreCountText = "",
                    home = home, away = away, winnerMemberId = winner, playerScore = null,
                    scoreBizType = "football_match", scoreBizNo = g.str("scoreNo"),
                )
            })
        }

    // ── 评分树、分组、节点 ──

    /** 评分对象（选手、球员、条目）：{bizId, bizType, name, image, scoreAvg, scorePersonCount, hotComment, teamId, heroIcon, desc}。 */
    internal fun item(o: JSONObject) = HupuScoreItem(
        bizId = o.optString("bizId"),
        bizType = o.optString("bizType"),
        name = o.optString("name"),
        image = o.str("image"),
        scoreAvg = o.optString("scoreAvg"),
        scorePersonCount = o.optLong("scorePersonCount"),
        hotComment = o.optString("hotComment"),
        teamId = o.str("teamId"),
        heroIcon = o.str("heroIcon"),
        intro = scoreIntroFromDesc(o.str("desc")),
    )

    /**
     * 评分树：data {name, image, scorePersonCount, rounds[{bizId, name, scorePersonCount, items[]}]}；
     * 单层分类没有 rounds，只有 items，读成一个同名轮次并标 flat。
     */
    fun parseScoreTree(json: String): HupuScoreTree {
        val d = data(json)
        val name = d.optString("name")
        val count = d.optLong("scorePersonCount")
        val rounds = d.optJSONArray("rounds")
        // When rounds exists, even as an empty array, the tree is read as multi-level and flat
        // keeps its default.
        if (rounds != null) return HupuScoreTree(name, d.str("image"), count, rounds.objects { r ->
            HupuScoreRound(r.optString("bizId"), r.optString("name"), r.optLong("scorePersonCount"), r.optJSONArray("items").objects(::item))
        })
        val items = d.optJSONArray("items").objects(::item)
        // An empty items array gives no rounds at all rather than one empty round. The single
        // round takes its id from bizNo and its name and count from the top level.
        val only = if (items.isEmpty()) emptyList() else listOf(HupuScoreRound(d.optString("bizNo"), name, count, items))
        return HupuScoreTree(name, d.str("image"), count, only, flat = true)
    }

    /** 轮次下的分组：data.groups[{groupId, name, logo, rootNodeId, childCount}]。 */
    fun parseSubGroups(json: String): List<HupuScoreGroup> =
        data(json).optJSONArray("groups").objects {
            HupuScoreGroup(it.optLong("groupId"), it.optString("name"), it.str("logo"), it.optLong("rootNodeId"), it.optInt("childCount"))
        }

    /** 分组根节点下的评分对象：data.nodes[]。 */
    fun parseGroupNodes(json: String): List<HupuScoreItem> = data(json).optJSONArray("nodes").objects(::item)

    /** 自己的打分详情：data {scoreAvg, scorePersonCount, myScore}，myScore 为 0 表示未打分。 */
    fun parseSelfDetail(json: String): HupuSelfDetail {
        val d = data(json)
        // Missing fields read as 0 or an empty string, so a missing myScore reads the same as not
        // scored.
        return HupuSelfDetail(d.optString("scoreAvg"), d.optLong("scorePersonCount"), d.optInt("myScore"))
    }

    // ── 评论 ──

    /**
     * 一条评论：{commentId, user{euid, name, header}, content, score, images[], audio{url, duration}, createTime,
     * ipLocation, subjectId, hasLight, lightCount, replies[], replyCount, descendantCount, parentCommentId}。
     * replies 为随评论带回的前几条直接回复。
     */
    private fun comment(c: JSONObject): HupuScoreComment {
        // A missing user object becomes an empty one, so every user field reads as an empty
        // string.
        val user = c.optJSONObject("user") ?: JSONObject()
        val audio = c.optJSONObject("audio")
        val images = c.optJSONArray("images")
        // Inline replies are parsed recursively through comment(), so each reply keeps its own
        // subComments.
        val replies = c.optJSONArray("replies").objects(::comment)
        // Only non-empty image strings are kept, and without audio the url is empty and the
        // duration 0. replyCount and descendantCount fall back to the number of inline replies;
        // e.g. 3 inline replies and no counts give 3 and 3.
        return HupuScoreComment(
            commentId = c.optString("commentId"),
            userId = user.optString("euid"),
            userName = user.optString("name"),
            userHead = user.optString("header"),
            content = c.optString("content"),
            score = c.optInt("score"),
            images = if (images == null) emptyList() else (0 until images.length()).map { images.optString(it) }.filter { it.isNotEmpty() },
            audioUrl = audio?.optString("url").orEmpty(),
            audioDurationSec = audio?.optInt("duration") ?: 0,
            date = c.optString("createTime"),
            ipLocation = c.optString("ipLocation"),
            subjectId = c.optString("subjectId"),
            hasLight = c.optBoolean("hasLight"),
            lightCount = c.optLong("lightCount"),
            subComments = replies,
            subCommentCount = c.optInt("replyCount", replies.size),
            descendantCount = c.optInt("descendantCount", replies.size),
            parentCommentId = c.optString("parentCommentId"),
        )
    }

    /** 按游标分页的一页：data {list[], total, nextCursor, hasNextPage}；空页不再有下一页。 */
    private fun cursorPage(json: String): ScoreCommentState {
        val d = data(json)
        val list = d.optJSONArray("list").objects(::comment)
        // total defaults to the list size. hasNextPage is reported false whenever the list is
        // empty, even if the server says true.
        return ScoreCommentState(list, d.optLong("total", list.size.toLong()), d.optLong("nextCursor"),
            d.optBoolean("hasNextPage") && list.isNotEmpty())
    }

    /** 最新评论，按游标分页。 */
    fun parseComments(json: String): ScoreCommentState = cursorPage(json)

    /** 最热评论，按页码分页：data {hotList[], total, pageNo, hasNextPage}；游标为已读到的页码。 */
    fun parseHottestComments(json: String): ScoreCommentState {
        val d = data(json)
        val list = d.optJSONArray("hotList").objects(::comment)
        // The state's cursor slot holds pageNo, the page number just read, instead of a nextCursor
        // value; the same empty-page rule applies.
        return ScoreCommentState(list, d.optLong("total", list.size.toLong()), d.optLong("pageNo"),
            d.optBoolean("hasNextPage") && list.isNotEmpty())
    }

    /** 一条评论下的回复，与最新评论同一分页格式。 */
    fun parseSubComments(json: String): ScoreCommentState = cursorPage(json)
}
