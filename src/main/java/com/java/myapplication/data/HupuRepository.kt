/*
 * Fetches Hupu forum pages, user-space lists, scoring data and NBA tables as HTML or JSON through
 * one cookie-carrying get helper. Each body is parsed on Dispatchers.Default, and a failed request
 * becomes null or an empty list. Three caches sit in front of the network: first-page thread
 * details in a singleton shared by every instance, categories and topic first pages per instance,
 * and score responses per instance keyed by URL. Every thread page fetched records its reply
 * videos in HupuReplyMediaIndex, and floorReplies later reads that index to fill in sub-reply
 * videos. Paged reply results carry one page each, and callers combine them with mergeThreadDetail
 * or loadMoreReplies.
 */
package com.java.myapplication.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HupuRepository {

    /** GET a forum page or JSON through the app's client, with the signed-in cookie; null on failure. */
    private suspend fun get(url: String): String? = HupuApi.fetchText(url, cookie = true)

    // region threads, replies, floors, authors (public members)
    /** 帖子详情缓存（首屏页），各页面各自 new HupuRepository，所以放在共享的单例里。 */
    private object ThreadCache {
        // Keyed by tid, with one entry per thread in whichever order was fetched last. Only
        // threadDetailDirected writes it, and nothing shown removes entries.
        val details = java.util.concurrent.ConcurrentHashMap<String, HupuThreadDetail>()
    }

    /** 帖子页地址：第 1 页为 {tid}.html，其后为 {tid}-{page}.html；倒序（新回复在前）加 order=desc。 */
    private fun threadUrl(tid: String, page: Int, desc: Boolean): String =
        "https://bbs.hupu.com/$tid" + (if (page > 1) "-$page" else "") + ".html" + (if (desc) "?order=desc" else "")

    /** 拉一页帖子页（主贴 + 该页回复）；帖子不存在或失败为 null。回复的视频记入 HupuReplyMediaIndex，供楼中楼补视频。 */
    private suspend fun threadPage(tid: String, page: Int, desc: Boolean): HupuThreadDetail? {
        val detail = get(threadUrl(tid, page, desc))?.let { threadDetail(it) }?.takeIf { it.thread.tid.isNotBlank() }
            ?: return null
        // Runs for every page fetched, whether first, next, jump or reload. Only replies with a
        // non-blank videoUrl are recorded, mapped pid to (url, cover), so later sub-reply lookups
        // can find them.
        HupuReplyMediaIndex.put(tid, detail.replies.filter { it.videoUrl.isNotBlank() }
            .associate { it.pid to (it.videoUrl to it.videoCover) })
        return detail
    }

    /** 帖子详情（正序第 1 页）；不强制刷新时先用缓存。 */
    suspend fun threadDetail(tid: String, forceRefresh: Boolean = false): HupuThreadDetail? =
        threadDetailDirected(tid, false, forceRefresh)

    /** 之前拉过的详情，不发请求；没有为 null。 */
    fun threadDetailCached(tid: String): HupuThreadDetail? = ThreadCache.details[tid]

    /** 按指定顺序拉第 1 页并缓存；不强制刷新且缓存顺序一致时直接用缓存。 */
    suspend fun threadDetailDirected(tid: String, descending: Boolean, forceRefresh: Boolean): HupuThreadDetail? {
        if (!forceRefresh) ThreadCache.details[tid]?.takeIf { it.descReplies == descending }?.let { return it }
        // On failure the previous cache entry stays in place and null is returned.
        return threadPage(tid, 1, descending)?.also { ThreadCache.details[tid] = it }
    }

    /**
     * 把新拉的一页并进已显示的详情：主贴与总页数取新的，新页所在页号的回复换成新页的，
     * 其余已加载页的回复保留（按 pid 去重），续页位置不后退。顺序不同时直接用新的。
     */
    fun mergeThreadDetail(old: HupuThreadDetail?, fresh: HupuThreadDetail): HupuThreadDetail {
        // Reply pages from different orders cannot be interleaved, so a switch of order discards
        // the old replies entirely.
        if (old == null || old.descReplies != fresh.descReplies) return fresh
        // Relies on each reply's page field. For example, old holds pages 1–3 and fresh is page 2:
        // old page 1, then fresh page 2, then old page 3.
        val replies = old.replies.filter { it.page < fresh.page } + fresh.replies + old.replies.filter { it.page > fresh.page }
        // distinctBy keeps the first occurrence of a pid, so a pid also present on an earlier old
        // page keeps the old copy. Page becomes maxOf(3, 2) = 3, so paging continues after page 3.
        return fresh.copy(replies = replies.distinctBy { it.pid }, page = maxOf(old.page, fresh.page))
    }

    /**
     * For example, page 3 of totalPages 3 gives false. A detail with totalPages 0 also gives
     * false.
     */
    fun hasMoreReplies(detail: HupuThreadDetail): Boolean = detail.page < detail.totalPages

    /** 同顺序的下一页（只含该页回复，由调用方合并）。 */
    suspend fun threadRepliesNext(tid: String, cur: HupuThreadDetail): HupuThreadDetail? =
        threadPage(tid, cur.page + 1, cur.descReplies)

    /** 下一页追加到已加载的回复后（按 pid 去重）。 */
    suspend fun loadMoreReplies(detail: HupuThreadDetail): HupuThreadDetail? =
        threadRepliesNext(detail.thread.tid, detail)?.let { it.copy(replies = (detail.replies + it.replies).distinctBy { r -> r.pid }) }

    /** 同顺序跳到第 [page] 页（替换已加载的回复）。 */
    suspend fun threadRepliesJump(tid: String, cur: HupuThreadDetail, page: Int): HupuThreadDetail? =
        threadPage(tid, page, cur.descReplies)

    /**
     * The result holds only the requested page's replies, so the caller replaces its list or
     * passes it to mergeThreadDetail.
     */
    suspend fun loadRepliesPage(detail: HupuThreadDetail, page: Int): HupuThreadDetail? =
        threadRepliesJump(detail.thread.tid, detail, page)

    /** 换成 [desc] 顺序从第 1 页重新加载。 */
    suspend fun repliesDirected(tid: String, cur: HupuThreadDetail, desc: Boolean): HupuThreadDetail? =
        threadPage(tid, 1, desc)

    /**
     * Unlike threadDetailDirected, this neither reads nor updates ThreadCache, even though it
     * fetches page 1.
     */
    suspend fun reloadReplies(detail: HupuThreadDetail, desc: Boolean): HupuThreadDetail? =
        repliesDirected(detail.thread.tid, detail, desc)

    /** 一层楼的楼中楼；[lastPid] 给出时取它之后的一页。 */
    suspend fun floorReplies(tid: String, reply: HupuReply, lastPid: String? = null): HupuFloorReplies? =
        get("https://bbs.hupu.com/api/v2/reply/floor?tid=$tid&pid=${reply.pid}" + lastPid?.let { "&lastPid=$it" }.orEmpty())
            ?.let { floorReplies(json = it, parent = reply, tid = tid) }

    /** 帖子作者；帖子不存在或失败为 null。 */
    suspend fun threadAuthor(tid: String): HupuAuthor? =
        get("https://bbs.hupu.com/api/v2/thread/author?tid=$tid")
            ?.let { withContext(Dispatchers.Default) { parseThreadAuthor(it) } }?.takeIf { it.puid.isNotBlank() }
    // endregion

    // region zones, boards, topics, search, user space (public members)
    private val zonesHost = "https://bbs.hupu.com"
    /**
     * Per instance and marked volatile so a write from one coroutine thread is visible to others.
     * Two concurrent first calls may both fetch.
     */
    @Volatile private var categoryCache: List<HupuCategory>? = null
    /**
     * Keyed by the exact url string passed in and holds only first pages. Later pages are always
     * fetched.
     */
    private val topicFirstPages = java.util.concurrent.ConcurrentHashMap<String, HupuTopicPage>()

    /** 论坛首页的热门专区；请求失败为 null。 */
    suspend fun board(): HupuBoardPage? = get("$zonesHost/")?.let { board(it) }

    /** 全部分区及其专区；已有则用缓存，forceRefresh 时重新拉取。失败为空表（不进缓存）。 */
    suspend fun categories(forceRefresh: Boolean = false): List<HupuCategory> {
        // Skips the cache on forceRefresh but still writes a non-empty result back.
        if (!forceRefresh) categoryCache?.let { return it }
        val list = get("$zonesHost/zones")?.let { categories(it) }.orEmpty()
        // An empty list, whether from failure or an empty parse, is not cached, so the next call
        // retries the request.
        if (list.isNotEmpty()) categoryCache = list
        return list
    }

    /**
     * 专区帖子的第 [page] 页；[url] 为专区或它某个排序 tab 的 url。
     * 首屏（第 1 页）按 url 缓存，forceRefresh 时重新拉取；请求失败为 null。
     */
    suspend fun topicPage(url: String, page: Int = 1, forceRefresh: Boolean = false): HupuTopicPage? {
        // Any page value of 1 or less, including 0 or negative, is treated as the first page.
        if (page <= 1 && !forceRefresh) topicFirstPages[url]?.let { return it }
        // "…/x?tab=new" with page 2 becomes "…/x?tab=new&page=2". Without a '?' it becomes
        // "…/x?page=2".
        val pageUrl = if (page <= 1) url else url + (if ('?' in url) "&" else "?") + "page=$page"
        // A failure returns null and leaves any cached first page untouched.
        val result = get(pageUrl)?.let { topicPageOf(it) } ?: return null
        if (page <= 1) topicFirstPages[url] = result
        return result
    }

    /** 搜索帖子：[topicId] 为空时全站，[sort] 为 SEARCH_SORTS 的 id；请求失败为 null。 */
    suspend fun search(query: String, topicId: String = "", sort: String = SEARCH_SORTS.first().id, page: Int = 1): HupuSearchPage? =
        get("$zonesHost/search?q=${enc(query)}&topicId=${enc(topicId)}&sortby=${enc(sort)}&page=$page")?.let { searchPageOf(it) }

    /** 用户主页资料（按 puid）；请求失败为 null。 */
    suspend fun userProfile(puid: String): HupuUserProfile? = get("https://my.hupu.com/${enc(puid)}")?.let { userProfileOf(it) }

    /** 用户空间：发帖、推荐、收藏（第 page 页，失败或到底为空表）。 */
    suspend fun spaceThreads(euid: String, page: Int): List<HupuProfileThread> = spaceThreadList("threads", euid, page)

    /**
     * Same space endpoint as spaceThreads with a different kind segment, and the same parser.
     */
    suspend fun spaceRecommends(euid: String, page: Int): List<HupuProfileThread> = spaceThreadList("recommends", euid, page)

    /**
     * Same request path and parser as the other two lists, so failure also yields an empty list.
     */
    suspend fun spaceFavorites(euid: String, page: Int): List<HupuProfileThread> = spaceThreadList("favorites", euid, page)

    /** 用户空间的回复：带上一页返回的游标，返回本页与下一页的游标；失败为空表、游标不变。 */
    suspend fun spaceReplies(euid: String, page: Int, cursor: Long): Pair<List<HupuProfileReply>, Long> =
        get(spaceUrl("replies", euid, page) + "&cursor=$cursor")
            ?.let { withContext(Dispatchers.Default) { HupuParser.parseSpaceReplies(it) } }
            ?: (emptyList<HupuProfileReply>() to cursor)

    /** 关注（type 0）/ 粉丝（type 1）列表的第 page 页。 */
    suspend fun spaceFollows(euid: String, type: Int, page: Int): List<HupuFollowUser> =
        get(spaceUrl("follows", euid, page) + "&type=$type")
            ?.let { withContext(Dispatchers.Default) { HupuParser.parseFollowUsers(it) } }.orEmpty()

    /**
     * A null body or a parse into nothing both end as an empty list, so callers cannot tell
     * failure from the last page.
     */
    private suspend fun spaceThreadList(kind: String, euid: String, page: Int): List<HupuProfileThread> =
        get(spaceUrl(kind, euid, page))?.let { withContext(Dispatchers.Default) { HupuParser.parseSpaceThreads(it) } }.orEmpty()

    /**
     * Only euid is encoded; kind is inserted as given, and callers append further parameters with
     * '&'.
     */
    private fun spaceUrl(kind: String, euid: String, page: Int) = "$zonesHost/pcmapi/pc/space/v1/$kind?euid=${enc(euid)}&page=$page"

    /**
     * This and the next two helpers move parsing off the calling dispatcher.
     */
    private suspend fun topicPageOf(html: String) = withContext(Dispatchers.Default) { parseTopicPage(html) }

    private suspend fun searchPageOf(html: String) = withContext(Dispatchers.Default) { parseSearch(html) }

    private suspend fun userProfileOf(html: String) = withContext(Dispatchers.Default) { parseUserProfile(html) }
    // endregion

    // region scores, schedules, NBA tables (public members)
    private val scoreApi = "https://games.mobileapi.hupu.com/bpl"
    /**
     * Values are stored untyped and cast back in cachedScore, so a given URL must always be read
     * with a parser of the same result type. Entries are never evicted here.
     */
    private val scoreCache = java.util.concurrent.ConcurrentHashMap<String, Any>()

    /**
     * Form-style encoding, so a space becomes "+" and non-ASCII text is percent-encoded as UTF-8
     * bytes.
     */
    private fun enc(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")

    /** GET 并解析；结果按地址缓存，forceRefresh 时重新请求。请求失败或解析为 null 时返回 null，缓存不变。 */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Any> cachedScore(url: String, forceRefresh: Boolean, parse: suspend (String) -> T?): T? {
        // The unchecked cast is not verified at this point. A type mismatch would surface only
        // where the caller uses the value.
        if (!forceRefresh) (scoreCache[url] as T?)?.let { return it }
        // Only non-null parse results are stored, so a failed or null parse is retried on the next
        // call.
        return get(url)?.let { parse(it) }?.also { scoreCache[url] = it }
    }

    /** 一个频道的赛程，按天分组；足球频道（soccer 开头）读赛程网页，其余读赛程接口。失败时为空表。 */
    suspend fun matchSchedule(game: String, forceRefresh: Boolean = false): List<HupuMatchDay> =
        if (game.startsWith("soccer")) {
            // ifEmpty { null } keeps an empty schedule out of the cache, and the trailing orEmpty
            // turns that null back into an empty list.
            cachedScore("https://m.hupu.com/soccer/schedule/${enc(game)}", forceRefresh) { soccerSchedule(it).ifEmpty { null } }
        } else {
            cachedScore("$scoreApi/schedule/list?channel=${enc(game)}", forceRefresh) { schedule(it).ifEmpty { null } }
        }.orEmpty()

    /** 比赛（或分类）的评分树：轮次与其中的评分对象。 */
    suspend fun scoreTree(bizType: String, bizNo: String, forceRefresh: Boolean = false): HupuScoreTree? =
        cachedScore("$scoreApi/score/tree?outBizType=${enc(bizType)}&outBizNo=${enc(bizNo)}", forceRefresh) {
            // The tree is cached per bizType and bizNo pair, so a refresh needs forceRefresh.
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
            // The cached value includes the user's own score, so a newly submitted score appears
            // only after a call with forceRefresh.
            withContext(Dispatchers.Default) { parseScoreSelf(it) }
        }

    /** 评分对象的评论：sort 为 "hot" 时按最热（游标为页码），否则按最新（游标为上一页末条）；cursor 0 为首页。 */
    suspend fun scoreComments(
        bizType: String, bizId: String, cursor: Long = 0L, forceRefresh: Boolean = false, sort: String,
    ): ScoreCommentState? {
        // Shared by both branches so hot and latest requests address the same subject.
        val subject = "outBizType=${enc(bizType)}&outBizNo=${enc(bizId)}"
        // Hot paging is 1-based: cursor 0 requests pageNo=1 and cursor 2 requests pageNo=3. Each
        // cursor forms its own URL and cache entry, so new comments on a cached page need
        // forceRefresh.
        return if (sort == "hot") cachedScore("$scoreApi/comment/hottest?$subject&pageNo=${cursor + 1}", forceRefresh) { hottestComments(it) }
        else cachedScore("$scoreApi/comment/list?$subject&cursor=$cursor", forceRefresh) { scoreComments(it) }
    }

    /**
     * Cursor 0 is the cached first page from scoreSubComments. Later cursors go uncached through
     * scoreSubCommentsMore.
     */
    private fun subCommentsUrl(bizType: String, bizId: String, parentId: String, sort: String, cursor: Long) =
        "$scoreApi/comment/replies?outBizType=${enc(bizType)}&outBizNo=${enc(bizId)}&commentId=${enc(parentId)}&sort=${enc(sort)}&cursor=$cursor"

    /** 一条评论下回复的首页；sort 为 brightest / latest / earliest。 */
    suspend fun scoreSubComments(
        bizType: String, bizId: String, parentId: String, sort: String, forceRefresh: Boolean = false,
    ): ScoreCommentState? = cachedScore(subCommentsUrl(bizType, bizId, parentId, sort, 0L), forceRefresh) {
        // Uses a different parser from scoreSubCommentsMore, although both read the same endpoint.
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

    /** 某天（yyyy-MM-dd）的 NBA 比赛，用来按两队找到比赛 id。失败时为空表。 */
    suspend fun nbaGames(date: String): List<NbaGameRef> =
        get("https://nba.hupu.com/games/${enc(date)}")?.let { withContext(Dispatchers.Default) { NbaGameParser.parseGames(it) } }.orEmpty()

    /** 一场比赛的技术统计。 */
    suspend fun nbaBoxScore(gameId: String): NbaBoxScore? =
        get("https://nba.hupu.com/games/boxscore/${enc(gameId)}")?.let { withContext(Dispatchers.Default) { NbaGameParser.parseBoxScore(it) } }

    /** 一场比赛的文字实录。 */
    suspend fun nbaPlayByPlay(gameId: String): NbaPlayByPlay? =
        get("https://nba.hupu.com/games/playbyplay/${enc(gameId)}")?.let { withContext(Dispatchers.Default) { NbaGameParser.parsePlayByPlay(it) } }
    // endregion

    private suspend fun board(html: String) = withContext(Dispatchers.Default) {
        // Like the helpers that follow, it only shifts parsing to Dispatchers.Default. The
        // overloads taking a body string are told apart from the public ones by their parameter
        // types.
        HupuParser.parseBoardPage(html)
    }

    private suspend fun categories(html: String) = withContext(Dispatchers.Default) {
        // An empty result here is not cached by categories.
        HupuParser.parseCategories(html)
    }

    private suspend fun commonSubjects(html: String) = withContext(Dispatchers.Default) {
        // An empty subject list is turned into null by the caller, so it stays uncached.
        HupuCommonParser.parseScoreHome(html)
    }

    private suspend fun commonTree(json: String) = withContext(Dispatchers.Default) {
        // A null tree is not cached by cachedScore.
        HupuCommonParser.parseCommonTree(json)
    }

    /**
     * Nullable and non-null String erase to the same JVM type, which is why the rename is needed.
     * The call site selects this overload through its named json argument.
     */
    @JvmName("floorRepliesOf") // same JVM signature as the public floorReplies(tid, reply, lastPid)
    private suspend fun floorReplies(json: String, parent: HupuReply, tid: String) =
        withContext(Dispatchers.Default) {
            // A null parse stays null. Otherwise sub-replies get videos from the index filled by
            // earlier threadPage calls for this tid, so they stay without video if no thread page
            // was fetched.
            HupuParser.parseFloorReplies(json, parent)?.let { page ->
                page.copy(subReplies = HupuReplyMediaIndex.applyTo(tid, page.subReplies))
            }
        }

    /**
     * The result is checked for a blank tid by threadPage.
     */
    private suspend fun threadDetail(html: String) = withContext(Dispatchers.Default) {
        HupuParser.parseThreadDetail(html)
    }

    private suspend fun soccerSchedule(html: String) = withContext(Dispatchers.Default) {
        // Empty results are kept out of the cache by matchSchedule.
        HupuMatchParser.parseSoccerSchedule(html)
    }

    private suspend fun schedule(json: String) = withContext(Dispatchers.Default) {
        // Same empty-to-null handling as the soccer schedule.
        HupuMatchParser.parseSchedule(json)
    }

    private suspend fun playerStatsTable(html: String) = withContext(Dispatchers.Default) {
        // The same single-table parser serves both player and team stats pages.
        NbaRankParser.parseSingle(html)
    }

    private suspend fun standings(html: String) = withContext(Dispatchers.Default) {
        // Grouped parsing yields several tables, one per conference or division.
        NbaRankParser.parseBlockGrouped(html)
    }

    private suspend fun teamStatsTable(html: String) = withContext(Dispatchers.Default) {
        // Same parser as the player table.
        NbaRankParser.parseSingle(html)
    }

    private suspend fun scoreComments(json: String) = withContext(Dispatchers.Default) {
        // Used for latest-order comments, where the cursor comes from the previous page.
        HupuMatchParser.parseComments(json)
    }

    private suspend fun hottestComments(json: String) = withContext(Dispatchers.Default) {
        // Used for hot-order comments, where the cursor is a page count.
        HupuMatchParser.parseHottestComments(json)
    }

    private suspend fun scoreGroupNodes(json: String) = withContext(Dispatchers.Default) {
        // An empty node list is returned as empty by the public scoreGroupNodes.
        HupuMatchParser.parseGroupNodes(json)
    }
}
