/*
 * Calls the post-editor endpoints under one base path. Reads go through list(), which fetches with
 * the cookie and returns data.list as objects, falling back to an empty list on a failed request
 * or bad JSON. The results are then mapped into the small Cate, Topic, Zone and Tag types. Writes
 * post JSON through HupuAccount.postJson and check HupuAccount.errOf first, returning null or an
 * error message when it reports one.
 */
package com.java.myapplication.data

import com.java.myapplication.data.HupuMatchParser.objects
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * 发帖用的接口：分区、专区、子版块、话题标签、投票、视频封面、删帖。
 * 读接口的结果在 data.list 里，失败时为空表；写接口带登录态，错误信息按 [HupuAccount.errOf]。
 */
object HupuPostApi {
    private const val BASE = "https://bbs.hupu.com/pcmapi/pc/bbs/v1"

    data class Cate(val id: Int, val name: String)

    /** 专区：count 为帖子数文字；cateId 为所属分区，不明时为 0。 */
    data class Topic(val id: Int, val name: String, val logo: String?, val desc: String?, val count: String?, val cateId: Int)

    /** 专区下的子版块。 */
    data class Zone(val name: String)

    /** 话题标签，tnum 为带此标签的帖子数。 */
    data class Tag(val id: Int, val name: String, val tnum: Int)

    private suspend fun list(path: String): List<JSONObject> =
        HupuApi.fetchText(BASE + path, cookie = true)
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
            ?.optJSONObject("data")?.optJSONArray("list").objects { it }

    /**
     * An empty logo, desc or count becomes null, and a missing id or cateId becomes 0.
     */
    private fun topic(o: JSONObject) = Topic(
        o.optInt("id"), o.optString("name"), o.optString("logo").ifEmpty { null },
        o.optString("desc").ifEmpty { null }, o.optString("count").ifEmpty { null }, o.optInt("cateId"),
    )

    /**
     * Query values are URL-encoded as UTF-8, so spaces become + and non-ASCII text becomes
     * percent-escaped bytes.
     */
    private fun arg(s: String): String = URLEncoder.encode(s, "UTF-8")

    suspend fun cates(): List<Cate> = list("/post/cates").map { Cate(it.optInt("id"), it.optString("name")) }

    suspend fun topicsByCate(cid: Int): List<Topic> = list("/post/topics?cateId=$cid").map(::topic)

    /** 按名称或简介搜专区。 */
    suspend fun searchTopics(q: String): List<Topic> = list("/post/searchTopics?keyword=${arg(q)}").map(::topic)

    suspend fun zones(topicId: Int): List<Zone> = list("/post/zones?topicId=$topicId").map { Zone(it.optString("name")) }

    /** 专区的话题标签，名称含 [q]（空串为全部），帖子多的在前。 */
    suspend fun tags(topicId: Int, q: String): List<Tag> =
        list("/post/tags?topicId=$topicId&keyword=${arg(q)}").map { Tag(it.optInt("id"), it.optString("name"), it.optInt("tnum")) }

    /** 创建投票（type 为 radio 或 checkbox，limit 为最多可选项数），返回投票 id；失败为 null。 */
    suspend fun createVote(title: String, choices: List<String>, limit: Int, type: String): Int? {
        // The choices go out as a JSON array in the given order.
        val body = JSONObject().put("title", title).put("choices", JSONArray(choices)).put("limit", limit).put("type", type)
        val js = HupuAccount.postJson("$BASE/vote/create", body)
        if (HupuAccount.errOf(js) != null) return null
        // A missing data object or a voteId of 0 or less is treated as failure.
        return js?.optJSONObject("data")?.optInt("voteId")?.takeIf { it > 0 }
    }

    /** 已上传视频的封面地址；失败为 null。 */
    suspend fun videoCover(url: String): String? {
        val js = HupuAccount.postJson("$BASE/video/cover", JSONObject().put("url", url))
        if (HupuAccount.errOf(js) != null) return null
        // An empty cover string is returned as null.
        return js?.optJSONObject("data")?.optString("cover")?.ifEmpty { null }
    }

    /** 发帖结果：成功时 tid 为新帖 id，失败时 error 为错误信息。 */
    data class Published(val tid: String?, val error: String? = null)

    /**
     * 发帖到专区 [topicId] 的子版块 [zone]（专区没有子版块时为空串），正文为 HTML（[HupuDraft.html]），
     * 带话题标签 id、视频与封面地址（没有时为空串）。标题或正文为空时不发请求。
     */
    suspend fun createThread(
        title: String, content: String, topicId: Int, zone: String, tagIds: List<Int>, video: String, videoCover: String,
    ): Published {
        /**
         * A blank title is rejected, and a sent title is trimmed. Content is rejected only when
         * empty, so whitespace-only content is still sent.
         */
        if (title.isBlank()) return Published(null, "标题不能为空")
        if (content.isEmpty()) return Published(null, "内容不能为空")
        /**
         * tagIds, video and videoCover are always included, even when empty.
         */
        val body = JSONObject().put("title", title.trim()).put("content", content).put("topicId", topicId).put("zone", zone)
            .put("tagIds", JSONArray(tagIds)).put("video", video).put("videoCover", videoCover)
        val js = HupuAccount.postJson("$BASE/thread/create", body)
        /**
         * A message from errOf takes priority; a response without a tid falls back to the generic
         * failure message.
         */
        HupuAccount.errOf(js)?.let { return Published(null, it) }
        return js?.optJSONObject("data")?.optString("tid")?.ifEmpty { null }?.let { Published(it) } ?: Published(null, "发帖失败")
    }

    /** 删除自己的帖子：成功返回 null，否则返回错误信息。 */
    suspend fun deleteThread(tid: String): String? =
        HupuAccount.errOf(HupuAccount.postJson("$BASE/thread/delete", JSONObject().put("tid", tid)))
}
