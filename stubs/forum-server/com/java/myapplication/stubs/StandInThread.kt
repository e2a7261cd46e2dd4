/*
 * Routes bbs.hupu.com requests among thread pages, reply floors, thread authors, and vote info or
 * submission. It returns null for any other host or path. A path like /123-2.html gives page 2 of
 * thread 123's replies, 20 per page in numeric pid order (reversed for order=desc), and each such
 * view adds one to the thread's views. A floor lists the replies quoting a pid depth-first, paging
 * ten top-level ones after lastPid with their nested replies attached. A ballot is checked for an
 * ended vote, a repeat voter, the choice limit and the range 1..choices, then stored deduplicated
 * and sorted.
 */
package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): the pages and JSON of threads, replies, floors, authors, votes.
// Formats are the ones HupuParser (thread page, floor and author JSON) and HupuVoteApi read.

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** A thread's vote: options numbered from 1; ballots hold each voter's chosen numbers. */
class Vote(val voteId: Int, val title: String, val choices: List<String>, val isMulti: Boolean = false,
           val limit: Int = 1, var ended: Boolean = false) {
    val ballots = ConcurrentHashMap<String, List<Int>>() // puid → sorts
}

private const val REPLY_PAGE = 20
private const val FLOOR_PAGE = 10
private val THREAD_PAGE = Regex("/(\\d+)(?:-(\\d+))?\\.html")

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.threadArea(call: ForumStandIn.Call): MockResponse? {
    if (call.host != "bbs.hupu.com") return null
    THREAD_PAGE.matchEntire(call.path)?.let { m ->
        return threadPage(m.groupValues[1], m.groupValues[2].toIntOrNull() ?: 1, call.query("order") == "desc")
    }
    return when (call.path) {
        "/api/v2/reply/floor" -> {
            liveThread(call.query("tid")) ?: return json(fail(404, "帖子不存在"))
            val all = floorOf(call.query("pid"))
            val tops = all.filter { it.second == 0 }.map { it.first.pid }
            val from = call.query("lastPid").takeIf { it.isNotEmpty() }?.let { tops.indexOf(it) + 1 } ?: 0
            val shown = tops.drop(from).take(FLOOR_PAGE).toSet()
            // Each top-level sub-reply comes with the replies under it; the floor API carries no videos.
            val list = JSONArray()
            var inShown = false
            for ((r, depth) in all) {
                if (depth == 0) inShown = r.pid in shown
                if (inShown) list.put(JSONObject().put("pid", r.pid).put("quotePid", r.quoteId).put("content", r.content)
                    .put("author", authorJson(r.puid)))
            }
            json(ok(JSONObject().put("list", list).put("hasMore", from + FLOOR_PAGE < tops.size)))
        }
        "/api/v2/thread/author" -> {
            val thread = liveThread(call.query("tid")) ?: return json(fail(404, "帖子不存在"))
            json(ok(authorJson(thread.authorPuid)))
        }
        "/pcmapi/pc/bbs/v1/vote/info" -> {
            val vote = call.query("voteId").toIntOrNull()?.let { votes[it] } ?: return json(fail(404, "投票不存在"))
            json(ok(voteJson(vote, userOf(call)?.puid)))
        }
        "/pcmapi/pc/bbs/v1/vote/submit" -> {
            val me = userOf(call) ?: return json(fail(401, "请先登录"))
            val js = call.json()
            val vote = votes[js.optInt("voteId")] ?: return json(fail(404, "投票不存在"))
            val sorts = js.optJSONArray("sorts")?.let { a -> List(a.length()) { a.optInt(it) } }.orEmpty().distinct()
            when {
                vote.ended -> json(fail(400, "投票已结束"))
                vote.ballots.containsKey(me.puid) -> json(fail(409, "你已投过票"))
                sorts.isEmpty() || sorts.size > (if (vote.isMulti) vote.limit else 1) || sorts.any { it !in 1..vote.choices.size } ->
                    json(fail(400, "选项无效"))
                else -> { vote.ballots[me.puid] = sorts.sorted(); json(ok(voteJson(vote, me.puid))) }
            }
        }
        else -> null
    }
}

internal fun ForumStandIn.liveThread(tid: String): ForumStandIn.Thread? = threads[tid]?.takeIf { !it.deleted }

internal fun ForumStandIn.authorJson(puid: String): JSONObject {
    val u = users[puid]
    return JSONObject().put("puid", puid).put("euid", u?.euid.orEmpty()).put("username", u?.name.orEmpty()).put("header", u?.avatar.orEmpty())
}

/** A reply's floor: the replies quoting it, each followed by those under it, with their depth (0 = quoting it). */
private fun ForumStandIn.floorOf(pid: String, depth: Int = 0): List<Pair<ForumStandIn.Reply, Int>> =
    replies.values.filter { it.quoteId == pid && it.quoteId.isNotEmpty() }.sortedBy { it.pid.toLong() }
        .flatMap { listOf(it to depth) + floorOf(it.pid, depth + 1) }

private fun ForumStandIn.threadPage(tid: String, pageNo: Int, desc: Boolean): MockResponse {
    val t = liveThread(tid) ?: return MockResponse().setResponseCode(404).setBody("帖子不存在")
    t.views++
    val all = replies.values.filter { it.tid == tid }.sortedBy { it.pid.toLong() }.let { if (desc) it.reversed() else it }
    val list = JSONArray()
    all.drop((pageNo - 1) * REPLY_PAGE).take(REPLY_PAGE).forEach { r ->
        list.put(JSONObject().put("pid", r.pid).put("quotePid", r.quoteId).put("lights", r.lights.size)
            .put("totalReplies", floorOf(r.pid).size).put("video", r.video).put("videoCover", r.videoCover).put("content", r.content)
            .put("author", authorJson(r.puid)))
    }
    val thread = JSONObject().put("tid", t.tid).put("title", t.title).put("fid", t.fid)
        .put("lights", all.sumOf { it.lights.size }).put("replies", all.size).put("read", t.views)
        .put("recommendNum", t.recommends.size).put("video", t.video).put("videoCover", t.videoCover)
        .put("createdAtText", SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(t.createdAt)))
        .put("location", t.location).put("content", t.content).put("author", authorJson(t.authorPuid))
    val props = JSONObject().put("thread", thread).put("replies", JSONObject().put("list", list).put("page", pageNo)
        .put("totalPages", maxOf(1, (all.size + REPLY_PAGE - 1) / REPLY_PAGE)).put("order", if (desc) "desc" else "asc"))
    votes[t.voteId]?.let { v ->
        props.put("vote", JSONObject().put("voteId", v.voteId).put("title", v.title).put("choices", JSONArray(v.choices))
            .put("isMulti", v.isMulti).put("limit", v.limit))
    }
    return page(props)
}

private fun voteJson(v: Vote, puid: String?): JSONObject {
    val ballots = v.ballots.values
    val options = JSONArray()
    v.choices.forEachIndexed { i, c ->
        options.put(JSONObject().put("sort", i + 1).put("content", c).put("voteCount", ballots.count { i + 1 in it }))
    }
    return JSONObject().put("voteId", v.voteId).put("title", v.title).put("options", options)
        .put("totalVotes", ballots.sumOf { it.size }).put("userCount", ballots.size)
        .put("limit", if (v.isMulti) v.limit else 1).put("ended", v.ended)
        .put("canVote", puid != null && !v.ended && !v.ballots.containsKey(puid))
        .put("myChoices", JSONArray(puid?.let { v.ballots[it] }.orEmpty()))
}
