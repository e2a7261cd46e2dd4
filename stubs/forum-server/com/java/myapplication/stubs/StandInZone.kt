/*
 * Answers browsing requests. A my.hupu.com path names a user whose profile page is returned, or
 * null if no such user exists. bbs.hupu.com paths are routed to the home page, category list,
 * topic pages, search, a user's space lists, the posting page's lists and posting writes, with
 * null for any other path or host. Thread lists use only threads not marked deleted. Heat is views
 * plus reply count, and byDesc breaks ties by the newer numeric tid. paged cuts 20 items per page,
 * raising page to at least 1 and reporting at least one page, so an empty list gives page 1 of 1.
 * The space replies list pages by pid cursor instead when cursor is above 0, and returns the last
 * pid shown as nextCursor. Posting writes need a signed-in user. vote/create stores a ZoneVote in
 * createdVotes, video/cover needs the url's path in images, and delete marks only the caller's own
 * live thread deleted.
 */
package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): the pages and JSON of categories, boards, topic pages, search, user space, posting.
// Categories, topics (with their zones) and tags are what the tests or the start command put in; threads, replies,
// users and follows are the core's. Every list is filtered, sorted and paged here from that data, in the formats that
// HupuParser (zones region) and HupuPostApi read.

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ZoneCategory(val cateId: String, val name: String, val logo: String = "")
/** A topic (专区) of a category; zones are the sub-boards a new thread can go to. */
data class ZoneTopic(val topicId: String, val cateId: String, val name: String, val logo: String = "",
                     val desc: String = "", val zones: List<String> = emptyList())
data class ZoneTag(val id: Int, val topicId: String, val name: String, val tnum: Int = 0)
data class ZoneVote(val id: Int, val puid: String, val title: String, val choices: List<String>, val limit: Int, val type: String)

private const val PAGE_SIZE = 20

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.zoneArea(call: ForumStandIn.Call): MockResponse? {
    if (call.host == "my.hupu.com") return users[call.path.trim('/')]?.let { profilePage(it) }
    if (call.host != "bbs.hupu.com") return null
    val topicMatch = Regex("/topic-(\\w+)").matchEntire(call.path)
    return when {
        call.path == "/" -> page(JSONObject().put("hotTopics", JSONArray(hotTopics().map { topicJson(it) }))
            .put("hotThreads", JSONArray(live().sortedByDescending { heat(it) }.take(30).map { threadJson(it) })))
        call.path == "/zones" -> page(JSONObject().put("categories", JSONArray(zoneCategories.map { c ->
            JSONObject().put("cateId", c.cateId).put("name", c.name).put("logo", c.logo)
                .put("topics", JSONArray(zoneTopics.filter { it.cateId == c.cateId }.map { topicJson(it) }))
        })))
        topicMatch != null -> zoneTopics.firstOrNull { it.topicId == topicMatch.groupValues[1] }?.let { topicPage(call, it) }
            ?: MockResponse().setResponseCode(404)
        call.path == "/search" -> searchPage(call)
        call.path.startsWith("/pcmapi/pc/space/v1/") && call.path != "/pcmapi/pc/space/v1/getReddot" -> space(call)
        call.path.startsWith("/pcmapi/pc/bbs/v1/post/") -> postLists(call)
        call.path in setOf("/pcmapi/pc/bbs/v1/vote/create", "/pcmapi/pc/bbs/v1/video/cover", "/pcmapi/pc/bbs/v1/thread/delete") ->
            postWrites(call)
        else -> null
    }
}

private fun topicUrl(topicId: String) = "https://bbs.hupu.com/topic-$topicId"

internal fun dayTimeText(ms: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(ms))

private fun ForumStandIn.live(): List<ForumStandIn.Thread> = threads.values.filter { !it.deleted }

private fun ForumStandIn.repliesOf(t: ForumStandIn.Thread) = replies.values.filter { it.tid == t.tid }

private fun ForumStandIn.lastReplyAt(t: ForumStandIn.Thread) = repliesOf(t).maxOfOrNull { it.createdAt } ?: t.createdAt

private fun ForumStandIn.lightsOf(t: ForumStandIn.Thread) = repliesOf(t).sumOf { it.lights.size }

private fun ForumStandIn.heat(t: ForumStandIn.Thread) = t.views + repliesOf(t).size

/** Sorted by [key], highest first; newer ids first among equals. */
private fun <T : Comparable<T>> List<ForumStandIn.Thread>.byDesc(key: (ForumStandIn.Thread) -> T) =
    sortedWith(compareByDescending(key).thenByDescending { it.tid.toLong() })

/** The requested page (query page, from 1) of [list], the page number and the page count. */
internal fun <T> paged(list: List<T>, call: ForumStandIn.Call): Triple<List<T>, Int, Int> {
    val page = call.query("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
    val total = ((list.size + PAGE_SIZE - 1) / PAGE_SIZE).coerceAtLeast(1)
    return Triple(list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE), page, total)
}

private fun ForumStandIn.topicJson(t: ZoneTopic): JSONObject {
    val ts = live().filter { it.topicId == t.topicId }
    val people = ts.map { it.authorPuid } + ts.flatMap { repliesOf(it) }.map { it.puid }
    return JSONObject().put("topicId", t.topicId).put("name", t.name).put("logo", t.logo).put("desc", t.desc)
        .put("url", topicUrl(t.topicId)).put("hotText", "${ts.sumOf { heat(it) }}").put("activeUsers", "${people.toSet().size}人参与")
}

/** Topics with live threads, the hottest first. */
private fun ForumStandIn.hotTopics(): List<ZoneTopic> {
    val live = live()
    return zoneTopics.map { t -> t to live.filter { it.topicId == t.topicId } }.filter { it.second.isNotEmpty() }
        .sortedByDescending { (_, ts) -> ts.sumOf { heat(it) } }.take(10).map { it.first }
}

/** A listed thread's cover: the first image of its post. */
private fun coverOf(t: ForumStandIn.Thread): String = Regex("<img src=\"([^\"]+)\"").find(t.content)?.groupValues?.get(1).orEmpty()

private fun ForumStandIn.threadJson(t: ForumStandIn.Thread): JSONObject =
    JSONObject().put("tid", t.tid).put("title", t.title).put("fid", t.fid).put("cover", coverOf(t))
        .put("lights", lightsOf(t)).put("replies", repliesOf(t).size).put("read", t.views).put("recommendNum", t.recommends.size)
        .put("topicName", zoneTopics.firstOrNull { it.topicId == t.topicId }?.name.orEmpty()).put("createdAtText", dayTimeText(t.createdAt))
        .put("author", authorJson(t.authorPuid))

/** A topic's threads: by last reply (default), newest (sort=new) or hottest (sort=hot); its sort tabs carry those urls. */
private fun ForumStandIn.topicPage(call: ForumStandIn.Call, topic: ZoneTopic): MockResponse {
    val ts = live().filter { it.topicId == topic.topicId }
    val sorted = when (call.query("sort")) {
        "new" -> ts.byDesc { it.createdAt }
        "hot" -> ts.byDesc { heat(it) }
        else -> ts.byDesc { lastReplyAt(it) }
    }
    val (slice, page, total) = paged(sorted, call)
    val url = topicUrl(topic.topicId)
    val tabs = listOf("最新回复" to url, "最新发布" to "$url?sort=new", "热帖" to "$url?sort=hot")
        .mapIndexed { i, (title, u) -> JSONObject().put("id", i + 1).put("title", title).put("url", u) }
    return page(JSONObject().put("topic", topicJson(topic)).put("threads", JSONArray(slice.map { threadJson(it) }))
        .put("page", page).put("totalPages", total).put("sortTabs", JSONArray(tabs)))
}

/** Threads whose title or content holds q, in one topic (topicId) or all, sorted as the sortby ids of SEARCH_SORTS. */
private fun ForumStandIn.searchPage(call: ForumStandIn.Call): MockResponse {
    val q = call.query("q").trim()
    val topicId = call.query("topicId")
    val hits = live().filter { q.isNotEmpty() && (q in it.title || q in it.content) && (topicId.isEmpty() || it.topicId == topicId) }
    val sorted = when (call.query("sortby")) {
        "createtime" -> hits.byDesc { it.createdAt }
        "createtimeasc" -> hits.byDesc { it.createdAt }.reversed()
        "replytime" -> hits.byDesc { lastReplyAt(it) }
        "light" -> hits.byDesc { lightsOf(it) }
        "reply" -> hits.byDesc { repliesOf(it).size }
        else -> hits.byDesc { it.createdAt }.sortedByDescending { q in it.title }
    }
    val (slice, page, total) = paged(sorted, call)
    val list = slice.map { t ->
        JSONObject().put("tid", t.tid).put("title", t.title).put("desc", t.content.replace(Regex("<[^>]*>"), "").take(80))
            .put("replies", repliesOf(t).size).put("lights", lightsOf(t)).put("addtime", t.createdAt)
            .put("addTimeDisplay", dayTimeText(t.createdAt)).put("fid", t.fid)
            .put("forumName", zoneTopics.firstOrNull { it.topicId == t.topicId }?.name.orEmpty())
            .put("username", users[t.authorPuid]?.name.orEmpty())
    }
    return page(JSONObject().put("search", JSONObject().put("list", JSONArray(list)).put("page", page)
        .put("totalPages", total).put("count", hits.size)))
}

private fun ForumStandIn.profilePage(u: ForumStandIn.User): MockResponse = page(JSONObject().put("user",
    JSONObject().put("puid", u.puid).put("euid", u.euid).put("username", u.name).put("header", u.avatar)
        .put("followCount", follows.count { it.first == u.puid }).put("fansCount", follows.count { it.second == u.puid })))

/** A user's space lists (by euid): threads, recommends, favorites, replies (cursor: older than that pid), follows (type 0) or fans (type 1). */
private fun ForumStandIn.space(call: ForumStandIn.Call): MockResponse {
    val user = users.values.firstOrNull { it.euid == call.query("euid") } ?: return json(fail(404, "用户不存在"))
    fun threadList(filter: (ForumStandIn.Thread) -> Boolean) = paged(live().filter(filter).byDesc { it.createdAt }, call).first.map { t ->
        JSONObject().put("tid", t.tid).put("title", t.title).put("recommendNum", t.recommends.size).put("replies", repliesOf(t).size)
            .put("cover", coverOf(t)).put("forumName", zoneTopics.firstOrNull { it.topicId == t.topicId }?.name.orEmpty())
    }
    val data = JSONObject()
    val list = when (call.path.substringAfterLast('/')) {
        "threads" -> threadList { it.authorPuid == user.puid }
        "recommends" -> threadList { user.puid in it.recommends }
        "favorites" -> threadList { user.puid in it.collectors }
        "replies" -> {
            val cursor = call.query("cursor").toLongOrNull() ?: 0L
            val mine = replies.values.filter { it.puid == user.puid && threads[it.tid]?.deleted == false }
                .sortedByDescending { it.pid.toLong() }
            val slice = if (cursor > 0) mine.filter { it.pid.toLong() < cursor }.take(PAGE_SIZE) else paged(mine, call).first
            data.put("nextCursor", slice.lastOrNull()?.pid?.toLong() ?: cursor)
            slice.map { JSONObject().put("tid", it.tid).put("threadTitle", threads[it.tid]?.title.orEmpty()) }
        }
        "follows" -> {
            val fans = call.query("type") == "1"
            val puids = follows.filter { (if (fans) it.second else it.first) == user.puid }.map { if (fans) it.first else it.second }
            paged(puids.sortedBy { it.toLong() }, call).first.mapNotNull { users[it] }
                .map { JSONObject().put("puid", it.puid).put("username", it.name).put("header", it.avatar) }
        }
        else -> return MockResponse().setResponseCode(404)
    }
    return json(ok(data.put("list", JSONArray(list))))
}

/** The posting page's lists: categories, topics of a category or matching a keyword, a topic's zones and tags. */
private fun ForumStandIn.postLists(call: ForumStandIn.Call): MockResponse {
    fun topicJson(t: ZoneTopic) = JSONObject().put("id", t.topicId.toInt()).put("name", t.name).put("logo", t.logo)
        .put("desc", t.desc).put("count", "${live().count { it.topicId == t.topicId }}").put("cateId", t.cateId.toIntOrNull() ?: 0)
    val keyword = call.query("keyword").trim()
    val list = when (call.path.substringAfterLast('/')) {
        "cates" -> zoneCategories.map { JSONObject().put("id", it.cateId.toInt()).put("name", it.name) }
        "topics" -> zoneTopics.filter { it.cateId == call.query("cateId") }.map(::topicJson)
        "searchTopics" -> zoneTopics.filter { keyword.isNotEmpty() && (keyword in it.name || keyword in it.desc) }.map(::topicJson)
        "zones" -> zoneTopics.firstOrNull { it.topicId == call.query("topicId") }?.zones.orEmpty().map { JSONObject().put("name", it) }
        "tags" -> topicTags.filter { it.topicId == call.query("topicId") && keyword in it.name }.sortedByDescending { it.tnum }
            .map { JSONObject().put("id", it.id).put("name", it.name).put("tnum", it.tnum) }
        else -> return MockResponse().setResponseCode(404)
    }
    return json(ok(JSONObject().put("list", JSONArray(list))))
}

/** The signed-in user's posting writes: create a vote, a video's cover, delete an own thread. */
private fun ForumStandIn.postWrites(call: ForumStandIn.Call): MockResponse {
    val me = userOf(call) ?: return json(fail(401, "请先登录"))
    val js = call.json()
    return when (call.path.substringAfter("/v1/")) {
        "vote/create" -> {
            val choices = js.optJSONArray("choices")?.let { a -> (0 until a.length()).map { a.optString(it).trim() } }.orEmpty()
            val limit = js.optInt("limit")
            val type = js.optString("type")
            when {
                js.optString("title").isBlank() -> json(fail(400, "投票标题不能为空"))
                choices.size < 2 || choices.any { it.isEmpty() } -> json(fail(400, "至少需要两个选项"))
                type !in setOf("radio", "checkbox") || limit !in 1..choices.size || (type == "radio" && limit != 1) ->
                    json(fail(400, "投票设置无效"))
                else -> {
                    val vote = ZoneVote(newId().toInt(), me.puid, js.optString("title").trim(), choices, limit, type)
                    createdVotes[vote.id] = vote
                    json(ok(JSONObject().put("voteId", vote.id)))
                }
            }
        }
        "video/cover" -> {
            // A cover of an uploaded video (kept in images by its path): the storage's first-frame snapshot address.
            val url = js.optString("url")
            val path = runCatching { java.net.URI(url).path }.getOrNull()
            if (path == null || images[path] == null) json(fail(404, "视频不存在"))
            else json(ok(JSONObject().put("cover", "$url?x-oss-process=video/snapshot,t_0,f_jpg")))
        }
        else -> {
            val thread = liveThread(js.optString("tid")) ?: return json(fail(404, "帖子不存在"))
            if (thread.authorPuid != me.puid) return json(fail(403, "只能删除自己的帖子"))
            thread.deleted = true
            json(ok())
        }
    }
}
