package com.java.myapplication.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HupuRepository {

    /** GET a forum page or JSON through the app's client, with the signed-in cookie; null on failure. */
    private suspend fun get(url: String): String? = HupuApi.fetchText(url, cookie = true)

    // region threads, replies, floors, authors (public members)
    // endregion

    // region zones, boards, topics, search, user space (public members)
    // endregion

    // region scores, schedules, NBA tables (public members)
    private val scoreApi = "https://games.mobileapi.hupu.com/bpl"
    private val scoreCache = java.util.concurrent.ConcurrentHashMap<String, Any>()

    private fun enc(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")

    /** GET 并解析；结果按地址缓存，forceRefresh 时重新请求。请求失败或解析为 null 时返回 null，缓存不变。 */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Any> cachedScore(url: String, forceRefresh: Boolean, parse: suspend (String) -> T?): T? {
        if (!forceRefresh) (scoreCache[url] as T?)?.let { return it }
        return get(url)?.let { parse(it) }?.also { scoreCache[url] = it }
    }

    /** 一个频道的赛程，按天分组；足球频道（soccer 开头）读赛程网页，其余读赛程接口。失败时为空表。 */
    suspend fun matchSchedule(game: String, forceRefresh: Boolean = false): List<HupuMatchDay> =
        if (game.startsWith("soccer")) {
            cachedScore("https://m.hupu.com/soccer/schedule/${enc(game)}", forceRefresh) { soccerSchedule(it).ifEmpty { null } }
        } else {
            cachedScore("$scoreApi/schedule/list?channel=${enc(game)}", forceRefresh) { schedule(it).ifEmpty { null } }
        }.orEmpty()

    /** 比赛（或分类）的评分树：轮次与其中的评分对象。 */
    suspend fun scoreTree(bizType: String, bizNo: String, forceRefresh: Boolean = false): HupuScoreTree? =
        cachedScore("$scoreApi/score/tree?outBizType=${enc(bizType)}&outBizNo=${enc(bizNo)}", forceRefresh) {
            withContext(Dispatchers.Default) { parseScoreTree(it) }
        }

    /** 某轮次下 subType 的分组。 */
    suspend fun scoreGroups(subType: String, roundBizId: String): List<HupuScoreGroup> =
        get("$scoreApi/score/groups?subType=${enc(subType)}&roundBizNo=${enc(roundBizId)}")
            ?.let { withContext(Dispatchers.Default) { parseScoreGroups(it) } }.orEmpty()

    /** 分组根节点下的评分对象。 */
    suspend fun scoreGroupNodes(rootNodeId: Long): List<HupuScoreItem> =
        get("$scoreApi/score/nodes?rootNodeId=$rootNodeId")?.let { scoreGroupNodes(it) }.orEmpty()

    /** 评分对象的平均分、人数与自己打的分。 */
    suspend fun scoreSelf(bizType: String, bizId: String, forceRefresh: Boolean = false): HupuSelfDetail? =
        cachedScore("$scoreApi/score/self?outBizType=${enc(bizType)}&outBizNo=${enc(bizId)}", forceRefresh) {
            withContext(Dispatchers.Default) { parseScoreSelf(it) }
        }

    /** 评分对象的评论：sort 为 "hot" 时按最热（游标为页码），否则按最新（游标为上一页末条）；cursor 0 为首页。 */
    suspend fun scoreComments(
        bizType: String, bizId: String, cursor: Long = 0L, forceRefresh: Boolean = false, sort: String,
    ): ScoreCommentState? {
        val subject = "outBizType=${enc(bizType)}&outBizNo=${enc(bizId)}"
        return if (sort == "hot") cachedScore("$scoreApi/comment/hottest?$subject&pageNo=${cursor + 1}", forceRefresh) { hottestComments(it) }
        else cachedScore("$scoreApi/comment/list?$subject&cursor=$cursor", forceRefresh) { scoreComments(it) }
    }

    private fun subCommentsUrl(bizType: String, bizId: String, parentId: String, sort: String, cursor: Long) =
        "$scoreApi/comment/replies?outBizType=${enc(bizType)}&outBizNo=${enc(bizId)}&commentId=${enc(parentId)}&sort=${enc(sort)}&cursor=$cursor"

    /** 一条评论下回复的首页；sort 为 brightest / latest / earliest。 */
    suspend fun scoreSubComments(
        bizType: String, bizId: String, parentId: String, sort: String, forceRefresh: Boolean = false,
    ): ScoreCommentState? = cachedScore(subCommentsUrl(bizType, bizId, parentId, sort, 0L), forceRefresh) {
        withContext(Dispatchers.Default) { parseScoreSubComments(it) }
    }

    /** 回复的下一页，从上一页的 cursor 接着读。 */
    suspend fun scoreSubCommentsMore(
        bizType: String, bizId: String, parentId: String, sort: String, cursor: Long,
    ): ScoreCommentState? = get(subCommentsUrl(bizType, bizId, parentId, sort, cursor))
        ?.let { withContext(Dispatchers.Default) { parseScoreSubCommentsMore(it) } }

    /** 评分首页的通用专题。 */
    suspend fun commonSubjects(forceRefresh: Boolean = false): List<HupuCommonSubject> =
        cachedScore("https://m.hupu.com/score", forceRefresh) { commonSubjects(it).ifEmpty { null } }.orEmpty()

    /** 通用专题的热榜。 */
    suspend fun commonTree(bizType: String, bizNo: String, forceRefresh: Boolean = false): HupuCommonTree? =
        cachedScore("$scoreApi/score/common?outBizType=${enc(bizType)}&outBizNo=${enc(bizNo)}", forceRefresh) { commonTree(it) }

    /** NBA 排名：division 时按赛区分表，否则按东西部。失败时为空表。 */
    suspend fun nbaStandings(division: Boolean): List<NbaRankTable> =
        get("https://nba.hupu.com/standings?group=${if (division) "division" else "conference"}")?.let { standings(it) }.orEmpty()

    /** NBA 球员数据榜，metric 见 [NBA_PLAYER_METRICS]。 */
    suspend fun nbaPlayerStats(metric: String): NbaRankTable? =
        get("https://nba.hupu.com/stats/players/${enc(metric)}")?.let { playerStatsTable(it) }

    /** NBA 球队数据榜。 */
    suspend fun nbaTeamStats(): NbaRankTable? = get("https://nba.hupu.com/stats/teams")?.let { teamStatsTable(it) }
    // endregion

    /**
     * Parsing is CPU-bound, so it runs on Dispatchers.Default rather than the caller's dispatcher.
     * Every helper below follows the same pattern.
     */
    private suspend fun board(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseBoardPage(html)
    }

    private suspend fun categories(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseCategories(html)
    }

    private suspend fun commonSubjects(html: String) = withContext(Dispatchers.Default) {
        HupuCommonParser.parseScoreHome(html)
    }

    private suspend fun commonTree(json: String) = withContext(Dispatchers.Default) {
        HupuCommonParser.parseCommonTree(json)
    }

    private suspend fun floorReplies(json: String, parent: HupuReply, tid: String) =
        withContext(Dispatchers.Default) {
            // A null page from the parser stays null. Only the sub-replies get media from
            // HupuReplyMediaIndex, looked up by tid; the parent reply is kept as passed in.
            HupuParser.parseFloorReplies(json, parent)?.let { page ->
                page.copy(subReplies = HupuReplyMediaIndex.applyTo(tid, page.subReplies))
            }
        }

    private suspend fun threadDetail(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseThreadDetail(html)
    }

    private suspend fun soccerSchedule(html: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseSoccerSchedule(html)
    }

    private suspend fun schedule(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseSchedule(json)
    }

    private suspend fun playerStatsTable(html: String) = withContext(Dispatchers.Default) {
        NbaRankParser.parseSingle(html)
    }

    private suspend fun standings(html: String) = withContext(Dispatchers.Default) {
        NbaRankParser.parseBlockGrouped(html)
    }

    /**
     * Uses the same single-table parser as playerStatsTable.
     */
    private suspend fun teamStatsTable(html: String) = withContext(Dispatchers.Default) {
        NbaRankParser.parseSingle(html)
    }

    private suspend fun scoreComments(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseComments(json)
    }

    private suspend fun hottestComments(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseHottestComments(json)
    }

    private suspend fun scoreGroupNodes(json: String) = withContext(Dispatchers.Default) {
        HupuMatchParser.parseGroupNodes(json)
    }
}
