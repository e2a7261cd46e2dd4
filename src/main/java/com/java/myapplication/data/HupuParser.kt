package com.java.myapplication.data

import org.json.JSONObject

/**
 * 论坛网页解析：帖子页、专区/版块页、搜索页、个人页。页面把渲染用的数据以 JSON 放在
 * `<script id="__NEXT_DATA__" type="application/json">` 里，这里取出后按字段读成模型。
 */
object HupuParser {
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
     *   replies: {list: [{pid, quotePid, lights, totalReplies, video, videoCover, author}], page, totalPages, order: asc|desc}
     * author 各处同形：{puid, euid, username, header (头像 url)}。
     * 楼中楼 JSON：{code, data: {list: [{pid, quotePid, author, video, videoCover}], hasMore}}，list 为一级回复各自
     * 紧跟其下的回复；作者 JSON：{code, data: author}。
     */

    /** 正文切分：普通 HTML 片段与内嵌投票 `<div data-vote-id="…"></div>`。 */
    sealed interface ContentToken {
        data class Html(val html: String) : ContentToken
        data class Vote(val voteId: Int) : ContentToken
    }

    private val VOTE_TOKEN = Regex("""<div[^>]*\bdata-vote-id="(\d+)"[^>]*>\s*</div>""")

    fun contentTokens(html: String): List<ContentToken> {
        val out = ArrayList<ContentToken>()
        var at = 0
        for (m in VOTE_TOKEN.findAll(html)) {
            if (m.range.first > at) out += ContentToken.Html(html.substring(at, m.range.first))
            out += ContentToken.Vote(m.groupValues[1].toInt())
            at = m.range.last + 1
        }
        if (at < html.length) out += ContentToken.Html(html.substring(at))
        return out
    }

    private fun author(js: JSONObject?): HupuAuthor? = js?.let {
        HupuAuthor(it.optString("username"), it.optString("header"), it.optString("euid"), it.optString("puid"))
    }

    /** 帖子页 → 详情；不是帖子页（已删、出错页）时 thread.tid 为空串。 */
    fun parseThreadDetail(html: String): HupuThreadDetail {
        val props = pageProps(html)
        val t = props?.optJSONObject("thread") ?: return HupuThreadDetail(HupuThread("", ""))
        val video = t.optString("video")
        val thread = HupuThread(
            tid = t.optString("tid"), title = t.optString("title"), lights = t.optInt("lights"),
            replies = t.optInt("replies"), read = t.optInt("read"), recommendNum = t.optInt("recommendNum"),
            fid = t.optString("fid"), author = author(t.optJSONObject("author")),
            hasVideo = video.isNotBlank(), video = video, videoCover = t.optString("videoCover"),
            createdAtText = t.optString("createdAtText"), location = t.optString("location"),
        )
        val vote = props.optJSONObject("vote")?.let { v ->
            val choices = v.optJSONArray("choices")
            HupuVote(v.optInt("voteId"), v.optString("title"), List(choices?.length() ?: 0) { choices!!.optString(it) },
                v.optBoolean("isMulti"), v.optInt("limit", 1))
        }
        val r = props.optJSONObject("replies") ?: JSONObject()
        val page = r.optInt("page", 1)
        val list = r.optJSONArray("list")
        val replies = List(list?.length() ?: 0) { i ->
            val o = list!!.getJSONObject(i)
            HupuReply(o.optString("pid"), o.optString("quotePid"), o.optInt("lights"), 0, o.optInt("totalReplies"),
                page, author(o.optJSONObject("author")), o.optString("video"), o.optString("videoCover"))
        }
        return HupuThreadDetail(thread, t.optString("content"), vote?.takeIf { it.voteId > 0 },
            r.optString("order") == "desc", replies, page, r.optInt("totalPages", page).coerceAtLeast(page))
    }

    /** 楼中楼一页；回 [parent] 的为第 0 层，回楼中楼的比它所回的多一层。JSON 坏或失败为 null。 */
    fun parseFloorReplies(json: String, parent: HupuReply): HupuFloorReplies? {
        val data = runCatching { JSONObject(json) }.getOrNull()?.optJSONObject("data") ?: return null
        val list = data.optJSONArray("list")
        val depths = HashMap<String, Int>()
        val subs = List(list?.length() ?: 0) { i ->
            val o = list!!.getJSONObject(i)
            val quote = o.optString("quotePid")
            val depth = if (quote == parent.pid) 0 else (depths[quote] ?: 0) + 1
            depths[o.optString("pid")] = depth
            HupuSubReply(o.optString("pid"), depth, author(o.optJSONObject("author")), o.optString("video"), o.optString("videoCover"))
        }
        return HupuFloorReplies(subs, data.optBoolean("hasMore"))
    }

    /** 帖子作者 JSON → 作者；缺字段时为空串。 */
    fun parseThreadAuthor(json: String): HupuAuthor =
        author(runCatching { JSONObject(json) }.getOrNull()?.optJSONObject("data")) ?: HupuAuthor()
    // endregion

    // region zones, boards, topics, search, user space
    // endregion
}
