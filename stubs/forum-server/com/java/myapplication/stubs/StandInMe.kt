package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): the me tab's notices and private messages.
// Notices are built from the core's replies: kind 0 = others' replies to my threads, kind 1 = others' replies quoting mine.
// Private messages are what the tests or the app send (pms), kept in memory; reading a conversation marks it read.

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject

/** A private message from one puid to another. */
data class Pm(val pmid: String, val from: String, val to: String, val content: String,
              val time: Long = System.currentTimeMillis(), var read: Boolean = false)

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.meArea(call: ForumStandIn.Call): MockResponse? {
    if (call.host != "bbs.hupu.com" || !call.path.startsWith("/pcmapi/pc/message/v1/")) return null
    val me = userOf(call) ?: return json(fail(401, "请先登录"))
    return when (call.path.substringAfterLast('/')) {
        "notice" -> notices(call, me)
        "pmList" -> {
            val mine = pms.filter { it.from == me.puid || it.to == me.puid }.groupBy { if (it.from == me.puid) it.to else it.from }
            val list = mine.map { (other, ms) ->
                val last = ms.maxBy { it.time }
                val u = users[other]
                JSONObject().put("puid", other.toLong()).put("sid", other.toLong()).put("username", u?.name.orEmpty())
                    .put("header", u?.avatar.orEmpty()).put("lastContent", last.content).put("lastTime", last.time)
                    .put("unread", ms.count { it.to == me.puid && !it.read }).put("isSystem", false)
            }.sortedByDescending { it.getLong("lastTime") }
            json(ok(JSONObject().put("list", JSONArray(list))))
        }
        "pmDetail" -> {
            val other = call.query("puid")
            val ms = pms.filter { (it.from == me.puid && it.to == other) || (it.from == other && it.to == me.puid) }
                .sortedByDescending { it.time }
            ms.filter { it.to == me.puid }.forEach { it.read = true }
            json(ok(JSONObject().put("list", JSONArray(ms.map { m ->
                val u = users[m.from]
                JSONObject().put("pmid", m.pmid.toLong()).put("fromPuid", m.from).put("content", m.content).put("time", m.time)
                    .put("username", u?.name.orEmpty()).put("header", u?.avatar.orEmpty())
            }))))
        }
        "pmSend" -> {
            val js = call.json()
            val to = users[js.optString("puid")] ?: return json(fail(404, "用户不存在"))
            val content = js.optString("content")
            if (content.isBlank()) return json(fail(400, "内容不能为空"))
            val pm = Pm(newId(), me.puid, to.puid, content)
            pms += pm
            json(ok(JSONObject().put("pmid", pm.pmid.toLong())))
        }
        else -> MockResponse().setResponseCode(404)
    }
}

/** Newest first, a page as paged gives it; page is the page number (from 1) the previous answer gave as nextPage. */
private fun ForumStandIn.notices(call: ForumStandIn.Call, me: ForumStandIn.User): MockResponse {
    val kind = call.query("kind").toIntOrNull() ?: 0
    val all = replies.values.filter { r ->
        r.puid != me.puid && if (kind == 0) threads[r.tid]?.authorPuid == me.puid else replies[r.quoteId]?.puid == me.puid
    }.sortedByDescending { it.pid.toLong() }
    val (slice, page, total) = paged(all, call)
    val list = slice.map { r ->
        val u = users[r.puid]
        JSONObject().put("username", u?.name.orEmpty()).put("header", u?.avatar.orEmpty()).put("content", r.content)
            .put("threadTitle", threads[r.tid]?.title.orEmpty()).put("tid", r.tid).put("pid", r.pid)
            .put("time", dayTimeText(r.createdAt)).put("quoteContent", replies[r.quoteId]?.content.orEmpty())
    }
    val more = page < total
    return json(ok(JSONObject().put("list", JSONArray(list)).put("nextPage", if (more) "${page + 1}" else "").put("hasMore", more)))
}
