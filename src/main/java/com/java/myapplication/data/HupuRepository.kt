package com.java.myapplication.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HupuRepository {

    /** GET a forum page or JSON through the app's client, with the signed-in cookie; null on failure. */
    private suspend fun get(url: String): String? = HupuApi.fetchText(url, cookie = true)

    // region threads, replies, floors, authors (public members)
    // endregion

    // region zones, boards, topics, search, user space (public members)
    private val zonesHost = "https://bbs.hupu.com"
    @Volatile private var categoryCache: List<HupuCategory>? = null
    private val topicFirstPages = java.util.concurrent.ConcurrentHashMap<String, HupuTopicPage>()

    /** 论坛首页的热门专区；请求失败为 null。 */
    suspend fun board(): HupuBoardPage? = get("$zonesHost/")?.let { board(it) }

    /** 全部分区及其专区；已有则用缓存，forceRefresh 时重新拉取。失败为空表（不进缓存）。 */
    suspend fun categories(forceRefresh: Boolean = false): List<HupuCategory> {
        if (!forceRefresh) categoryCache?.let { return it }
        val list = get("$zonesHost/zones")?.let { categories(it) }.orEmpty()
        if (list.isNotEmpty()) categoryCache = list
        return list
    }

    /**
     * 专区帖子的第 [page] 页；[url] 为专区或它某个排序 tab 的 url。
     * 首屏（第 1 页）按 url 缓存，forceRefresh 时重新拉取；请求失败为 null。
     */
    suspend fun topicPage(url: String, page: Int = 1, forceRefresh: Boolean = false): HupuTopicPage? {
        if (page <= 1 && !forceRefresh) topicFirstPages[url]?.let { return it }
        val pageUrl = if (page <= 1) url else url + (if ('?' in url) "&" else "?") + "page=$page"
        val result = get(pageUrl)?.let { topicPageOf(it) } ?: return null
        if (page <= 1) topicFirstPages[url] = result
        return result
    }

    /** 搜索帖子：[topicId] 为空时全站，[sort] 为 SEARCH_SORTS 的 id；请求失败为 null。 */
    suspend fun search(query: String, topicId: String = "", sort: String = SEARCH_SORTS.first().id, page: Int = 1): HupuSearchPage? =
        get("$zonesHost/search?q=${urlArg(query)}&topicId=${urlArg(topicId)}&sortby=${urlArg(sort)}&page=$page")?.let { searchPageOf(it) }

    /** 用户主页资料（按 puid）；请求失败为 null。 */
    suspend fun userProfile(puid: String): HupuUserProfile? = get("https://my.hupu.com/${urlArg(puid)}")?.let { userProfileOf(it) }

    /** 用户空间：发帖、推荐、收藏（第 page 页，失败或到底为空表）。 */
    suspend fun spaceThreads(euid: String, page: Int): List<HupuProfileThread> = spaceThreadList("threads", euid, page)

    suspend fun spaceRecommends(euid: String, page: Int): List<HupuProfileThread> = spaceThreadList("recommends", euid, page)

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

    private suspend fun spaceThreadList(kind: String, euid: String, page: Int): List<HupuProfileThread> =
        get(spaceUrl(kind, euid, page))?.let { withContext(Dispatchers.Default) { HupuParser.parseSpaceThreads(it) } }.orEmpty()

    private fun spaceUrl(kind: String, euid: String, page: Int) = "$zonesHost/pcmapi/pc/space/v1/$kind?euid=${urlArg(euid)}&page=$page"

    private fun urlArg(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")

    private suspend fun topicPageOf(html: String) = withContext(Dispatchers.Default) { parseTopicPage(html) }

    private suspend fun searchPageOf(html: String) = withContext(Dispatchers.Default) { parseSearch(html) }

    private suspend fun userProfileOf(html: String) = withContext(Dispatchers.Default) { parseUserProfile(html) }
    // endregion

    // region scores, schedules, NBA tables (public members)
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
