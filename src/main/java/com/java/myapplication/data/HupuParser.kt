/*
 * Parses web pages, whose render data sits as JSON in a __NEXT_DATA__ script tag, and a few JSON
 * API bodies into forum models. pageProps() pulls out that script and returns props.pageProps.
 * Every page parser starts from it and falls back to an empty or null result when it is missing.
 * Thread pages yield the detail with its vote and replies, floor-reply JSON gets a depth per
 * entry, and list pages and space APIs drop entries lacking their identifying id. contentTokens
 * splits post HTML around embedded vote placeholders.
 */
package com.java.myapplication.data

import com.java.myapplication.data.HupuMatchParser.objects
import org.json.JSONObject

/**
 * 论坛网页解析：帖子页、专区/版块页、搜索页、个人页。页面把渲染用的数据以 JSON 放在
 * `<script id="__NEXT_DATA__" type="application/json">` 里，这里取出后按字段读成模型。
 */
object HupuParser {
    /**
     * DOT_MATCHES_ALL lets the JSON span line breaks, and the lazy .*? stops at the first closing
     * script tag.
     */
    private val PAGE_DATA = Regex("""<script id="__NEXT_DATA__" type="application/json">(.*?)</script>""", RegexOption.DOT_MATCHES_ALL)

    /** 页面数据 props.pageProps；取不到（不是该页面、JSON 坏）时为 null。 */
    fun pageProps(html: String): JSONObject? =
        PAGE_DATA.find(html)?.groupValues?.get(1)
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
            ?.optJSONObject("props")?.optJSONObject("pageProps")

    // region threads, replies, floors, authors, content tokens
    /*
     * 帖子页 bbs.hupu.com/{tid}[-{page}].html[?order=desc] 的 pageProps：
     *   thread: {tid, title, fid, lights, replies, read, recommendNum, video, videoCover, createdAtText,
     *            location, content (正文 HTML), author}
     *   vote: {voteId, title, choices: [文字], isMulti, limit}（无投票时缺省）
     *   replies: {list: [{pid, quotePid, lights, totalReplies, video, videoCover, content (HTML), author}], page, totalPages, order: asc|desc}
     * author 各处同形：{puid, euid, username, header (头像 url)}。
     * 楼中楼 JSON：{code, data: {list: [{pid, quotePid, author, video, videoCover, content}], hasMore}}，list 为一级回复各自
     * 紧跟其下的回复；作者 JSON：{code, data: author}。
     */

    /** 正文切分：普通 HTML 片段与内嵌投票 `<div data-vote-id="…"></div>`。 */
    sealed interface ContentToken {
        data class Html(val html: String) : ContentToken
        data class Vote(val voteId: Int) : ContentToken
    }

    /**
     * Only an empty div holding a numeric data-vote-id matches, with whitespace allowed between
     * the opening and closing tags.
     */
    private val VOTE_TOKEN = Regex("""<div[^>]*\bdata-vote-id="(\d+)"[^>]*>\s*</div>""")

    /**
     * Walks the matches in order, emitting the HTML between them as Html tokens and each
     * placeholder as a Vote. E.g. a<div data-vote-id="7"></div>b gives Html(a), Vote(7), Html(b).
     * Text without votes gives one Html token, and empty text gives an empty list.
     */
    fun contentTokens(html: String): List<ContentToken> {
        val out = ArrayList<ContentToken>()
        var at = 0
        for (m in VOTE_TOKEN.findAll(html)) {
            if (m.range.first > at) out += ContentToken.Html(html.substring(at, m.range.first))
            out += ContentToken.Vote(m.groupValues[1].toInt())
            // range.last is inclusive, so +1 resumes right after the closing tag.
            at = m.range.last + 1
        }
        if (at < html.length) out += ContentToken.Html(html.substring(at))
        return out
    }

    private fun author(js: JSONObject?): HupuAuthor? = js?.let {
        // HupuAuthor is built positionally as username, header, euid, puid, and a null object
        // gives null.
        HupuAuthor(it.optString("username"), it.optString("header"), it.optString("euid"), it.optString("puid"))
    }

    /** 帖子页 → 详情；不是帖子页（已删、出错页）时 thread.tid 为空串。 */
    fun parseThreadDetail(html: String): HupuThreadDetail {
        val props = pageProps(html)
        // Without a thread object the result carries an empty tid, which marks a page that is not
        // a thread.
        val t = props?.optJSONObject("thread") ?: return HupuThreadDetail(HupuThread("", ""))
        val video = t.optString("video")
        val thread = HupuThread(
            tid = t.optString("tid"), title = t.optString("title"), lights = t.optInt("lights"),
            replies = t.optInt("replies"), read = t.optInt("read"), recommendNum = t.optInt("recommendNum"),
            fid = t.optString("fid"), author = author(t.optJSONObject("author")),
            hasVideo = video.isNotBlank(), video = video, videoCover = t.optString("videoCover"),
            createdAtText = t.optString("createdAtText"), location = t.optString("location"),
        )
        // limit defaults to 1, and a vote whose voteId is 0 or less is dropped when the detail is
        // built.
        val vote = props.optJSONObject("vote")?.let { v ->
            val choices = v.optJSONArray("choices")
            HupuVote(v.optInt("voteId"), v.optString("title"), List(choices?.length() ?: 0) { choices!!.optString(it) },
                v.optBoolean("isMulti"), v.optInt("limit", 1))
        }
        val r = props.optJSONObject("replies") ?: JSONObject()
        // Every reply is stamped with the page it came from; page defaults to 1.
        val page = r.optInt("page", 1)
        val list = r.optJSONArray("list")
        val replies = List(list?.length() ?: 0) { i ->
            val o = list!!.getJSONObject(i)
            HupuReply(o.optString("pid"), o.optString("quotePid"), o.optInt("lights"), o.optInt("totalReplies"),
                page, author(o.optJSONObject("author")), o.optString("video"), o.optString("videoCover"), o.optString("content"))
        }
        // The order is descending only for the exact string desc. totalPages defaults to page and
        // is raised to at least page, e.g. page 5 with totalPages 3 gives 5.
        return HupuThreadDetail(thread, t.optString("content"), vote?.takeIf { it.voteId > 0 },
            r.optString("order") == "desc", replies, page, r.optInt("totalPages", page).coerceAtLeast(page))
    }

    /** 楼中楼一页；回 [parent] 的为第 0 层，回楼中楼的比它所回的多一层。JSON 坏或失败为 null。 */
    fun parseFloorReplies(json: String, parent: HupuReply): HupuFloorReplies? {
        // Null is returned only when the body is not JSON or has no data object; a missing list
        // gives an empty page.
        val data = runCatching { JSONObject(json) }.getOrNull()?.optJSONObject("data") ?: return null
        val list = data.optJSONArray("list")
        val depths = HashMap<String, Int>()
        val subs = List(list?.length() ?: 0) { i ->
            val o = list!!.getJSONObject(i)
            val quote = o.optString("quotePid")
            // Depth is worked out in list order. A reply to parent is 0, a reply to an earlier
            // entry is one deeper than that entry, and a quote not seen yet counts as 0 + 1. E.g.
            // A quotes parent (0), B quotes A (1), C quotes B (2). This needs each reply to come
            // after the one it quotes.
            val depth = if (quote == parent.pid) 0 else (depths[quote] ?: 0) + 1
            depths[o.optString("pid")] = depth
            HupuSubReply(o.optString("pid"), depth, author(o.optJSONObject("author")), o.optString("video"), o.optString("videoCover"),
                o.optString("content"))
        }
        return HupuFloorReplies(subs, data.optBoolean("hasMore"))
    }

    /** 帖子作者 JSON → 作者；缺字段时为空串。 */
    fun parseThreadAuthor(json: String): HupuAuthor =
        author(runCatching { JSONObject(json) }.getOrNull()?.optJSONObject("data")) ?: HupuAuthor()
    // endregion

    // region zones, boards, topics, search, user space
    /** 一个专区；没有 url（专区的唯一标识）的条目丢弃。 */
    private fun topicInfo(o: JSONObject): HupuTopicInfo? {
        // The empty-url early return makes the callers' mapNotNull drop the entry.
        val url = o.optString("url").ifEmpty { return null }
        return HupuTopicInfo(url, o.optString("name"), o.optString("logo"), o.optString("topicId"),
            o.optString("desc"), o.optString("hotText"), o.optString("activeUsers"))
    }

    /** 论坛首页：热门专区 hotTopics；不是论坛页面时为 null。 */
    fun parseBoardPage(html: String): HupuBoardPage? =
        pageProps(html)?.let { p ->
            HupuBoardPage(p.optJSONArray("hotTopics").objects { it }.mapNotNull(::topicInfo), p.optJSONArray("hotThreads").objects { it }.mapNotNull(::listThread))
        }

    /** 分区页：categories 里各分区及其专区；取不到时为空表。 */
    fun parseCategories(html: String): List<HupuCategory> =
        pageProps(html)?.optJSONArray("categories").objects { it }.mapNotNull { c ->
            val id = c.optString("cateId").ifEmpty { return@mapNotNull null }
            HupuCategory(id, c.optString("name"), c.optString("logo"), c.optJSONArray("topics").objects { it }.mapNotNull(::topicInfo))
        }

    /** 帖子列表中的一帖（作者字段同 getReddot 的 userInfo：username / header）。 */
    private fun listThread(o: JSONObject): HupuThread? {
        // Threads without a tid are dropped, and an empty topicName gives a null topic rather than
        // an empty one.
        val tid = o.optString("tid").ifEmpty { return null }
        return HupuThread(
            tid, o.optString("title"), o.optInt("lights"), o.optInt("replies"), o.optInt("read"),
            o.optString("cover"), o.optInt("recommendNum"), o.optString("topicName").ifEmpty { null }?.let(::HupuTopic),
            o.optString("fid"), author(o.optJSONObject("author")), createdAtText = o.optString("createdAtText"),
        )
    }

    /** 专区页：threads、page、totalPages 与排序 tab sortTabs；取不到时为空的第 1 页。 */
    fun parseTopicPage(html: String): HupuTopicPage {
        val p = pageProps(html) ?: return HupuTopicPage()
        // totalPages defaults to page, so a missing value marks the current page as the last.
        val page = p.optInt("page", 1)
        return HupuTopicPage(
            p.optJSONArray("threads").objects { it }.mapNotNull(::listThread),
            page,
            p.optInt("totalPages", page),
            p.optJSONArray("sortTabs").objects { it }.mapNotNull { t ->
                t.optString("url").ifEmpty { null }?.let { SortTab(t.optInt("id"), t.optString("title"), it) }
            },
        )
    }

    /** 搜索页：search 里的 list、page、totalPages、count；取不到时为空的第 1 页。 */
    fun parseSearchPage(html: String): HupuSearchPage {
        val s = pageProps(html)?.optJSONObject("search") ?: return HupuSearchPage(emptyList(), 1, 1)
        val page = s.optInt("page", 1)
        val items = s.optJSONArray("list").objects { it }.mapNotNull { o ->
            val tid = o.optString("tid").ifEmpty { return@mapNotNull null }
            HupuSearchItem(
                tid, o.optString("title"), o.optString("desc"), o.optString("picture").ifEmpty { null },
                o.optInt("replies"), o.optInt("lights"), o.optLong("addtime"), o.optString("addTimeDisplay"),
                o.optString("fid"), o.optString("forumName"), o.optString("username"),
            )
        }
        return HupuSearchPage(items, page, s.optInt("totalPages", page), s.optLong("count"))
    }

    /** 用户主页：user 的资料；取不到时各字段为空。 */
    fun parseUserProfile(html: String): HupuUserProfile {
        val u = pageProps(html)?.optJSONObject("user") ?: return HupuUserProfile()
        return HupuUserProfile(u.optString("puid"), u.optString("euid"), u.optString("username"), u.optString("header"),
            u.optInt("followCount"), u.optInt("fansCount"))
    }

    /** 空间里的发帖 / 推荐 / 收藏列表：data.list。 */
    fun parseSpaceThreads(json: String): List<HupuProfileThread> =
        HupuMatchParser.data(json).optJSONArray("list").objects { it }.mapNotNull { o ->
            o.optString("tid").ifEmpty { null }?.let {
                // Data is read through HupuMatchParser.data, so bad JSON gives an empty list here.
                HupuProfileThread(it, o.optString("title"), o.optInt("recommendNum"), o.optInt("replies"),
                    o.optString("cover"), o.optString("forumName"))
            }
        }

    /** 空间里的回复列表 data.list，及下一页的游标 data.nextCursor。 */
    fun parseSpaceReplies(json: String): Pair<List<HupuProfileReply>, Long> {
        // Bad JSON or missing fields give an empty list and a cursor of 0.
        val data = HupuMatchParser.data(json)
        val list = data.optJSONArray("list").objects { it }.mapNotNull { o ->
            o.optString("tid").ifEmpty { null }?.let { HupuProfileReply(it, o.optString("threadTitle")) }
        }
        return list to data.optLong("nextCursor")
    }

    /** 关注 / 粉丝列表：data.list 里的 puid、username、header。 */
    fun parseFollowUsers(json: String): List<HupuFollowUser> =
        HupuMatchParser.data(json).optJSONArray("list").objects { it }.mapNotNull { o ->
            o.optString("puid").ifEmpty { null }?.let { HupuFollowUser(it, o.optString("username"), o.optString("header")) }
        }
    // endregion
}
