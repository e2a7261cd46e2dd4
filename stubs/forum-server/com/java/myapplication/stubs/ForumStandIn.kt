/*
 * MockWebServer calls dispatch on its own threads; route turns each request into a Call and offers
 * it to the area handlers first, then switches on the X-Forum-Host header, and any exception
 * becomes a 500 whose body is the exception text. A host outside the list is served from images by
 * path, so an image address on any host resolves. Handlers find the caller through the us cookie
 * in sessions, answer with ok (code 1) or fail envelopes, and change the shared concurrent maps
 * that the tests also read; huzai.app answers 404 until latestRelease is set.
 */
package com.java.myapplication.stubs

// Stand-in for the forum's servers (and the few other hosts the app calls), which can't be reached
// here. It is not the forum: a small in-memory server on a loopback port, built only for the tests
// and the start command. The app's HTTP client sends every request here when the JVM property
// forum.server names it (HupuAccount.SERVER_PROPERTY), with the host it meant in X-Forum-Host.
// It keeps users, threads, replies, lights, collections, follows, scores, stickers, football data
// and the latest app release in memory, answers in the formats the app's code reads, and applies
// what the app sends. Sign-in is a plain stand-in: signIn(name) hands out a session cookie.

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class ForumStandIn : Dispatcher() {
    data class User(val puid: String, val name: String, val avatar: String, val euid: String)
    data class Thread(val tid: String, val fid: String, val topicId: String, val title: String, val authorPuid: String,
                      val recommends: MutableSet<String> = mutableSetOf(), val collectors: MutableSet<String> = mutableSetOf(),
                      var content: String = "", val createdAt: Long = System.currentTimeMillis(),
                      var views: Int = 0, var deleted: Boolean = false,
                      var video: String = "", var videoCover: String = "", var location: String = "", var voteId: Int = 0)
    data class Reply(val pid: String, val tid: String, val puid: String, val content: String, val quoteId: String,
                     val lights: MutableSet<String> = mutableSetOf(), val createdAt: Long = System.currentTimeMillis(),
                     val video: String = "", val videoCover: String = "")
    data class Release(val versionCode: Int, val forceUpdate: Boolean, val apkUrl: String, val releaseUrl: String)
    data class Match(val home: String, val away: String, val homeGoals: Int, val awayGoals: Int)
    data class PlayerStat(val person: String, val team: String, val metric: String, val count: Int)

    private val ids = AtomicLong(1000)
    val users = ConcurrentHashMap<String, User>()             // puid → user
    private val sessions = ConcurrentHashMap<String, String>() // token → puid
    val follows = ConcurrentHashMap.newKeySet<Pair<String, String>>() // (follower, followed)
    val threads = ConcurrentHashMap<String, Thread>()
    val replies = ConcurrentHashMap<String, Reply>()
    val scores = ConcurrentHashMap<Triple<String, String, String>, Int>() // (puid, bizType, bizNo) → score
    val scoreCommentLights = ConcurrentHashMap.newKeySet<Triple<String, String, String>>() // (puid, subject, comment)
    val images = ConcurrentHashMap<String, ByteArray>()        // path → bytes
    val stickers = mutableListOf<Pair<String, String>>()       // (keywords, url)
    val matches = ConcurrentHashMap<String, MutableList<Match>>()         // competition → results
    val playerStats = ConcurrentHashMap<String, MutableList<PlayerStat>>() // competition → stats
    @Volatile var latestRelease: Release? = null

    // threads area data
    val votes = ConcurrentHashMap<Int, Vote>()

    // zones area data
    val zoneCategories = java.util.concurrent.CopyOnWriteArrayList<ZoneCategory>()
    val zoneTopics = java.util.concurrent.CopyOnWriteArrayList<ZoneTopic>()
    val topicTags = java.util.concurrent.CopyOnWriteArrayList<ZoneTag>()
    val createdVotes = ConcurrentHashMap<Int, ZoneVote>()

    // score area data
    val scoreNodes = java.util.concurrent.CopyOnWriteArrayList<ScoreNode>() // subjects, rounds, groups and scored things
    val scoreComments = ConcurrentHashMap<String, ScoreComment>()             // id → comment on a scored thing
    val schedule = java.util.concurrent.CopyOnWriteArrayList<ScheduledMatch>()
    val nbaTeams = ConcurrentHashMap<String, NbaTeam>()                      // name → team
    val nbaGames = java.util.concurrent.CopyOnWriteArrayList<NbaGame>()
    val nbaPlayers = java.util.concurrent.CopyOnWriteArrayList<NbaPlayer>()
    val footballTies = ConcurrentHashMap<String, MutableList<FootballTie>>() // competition → knockout ties

    // me area data
    val pms = java.util.concurrent.CopyOnWriteArrayList<Pm>() // private messages

    private val server = MockWebServer().also { it.dispatcher = this }

    /** Starts on a free loopback port and returns the base address to give forum.server. */
    fun start(): String { server.start(java.net.InetAddress.getLoopbackAddress(), 0); return url() }
    fun url(): String = "http://${server.hostName}:${server.port}"
    fun stop() = server.shutdown()

    fun newId(): String = ids.incrementAndGet().toString()

    /** Sign-in stand-in: makes (or finds) the user and returns the session cookie header. */
    fun signIn(name: String): String {
        val user = users.values.firstOrNull { it.name == name }
            ?: User(newId(), name, "https://i1.hoopchina.com.cn/avatar/$name.png", "e$name").also { users[it.puid] = it }
        val token = "s" + newId()
        sessions[token] = user.puid
        return "us=$token; puid=${user.puid}"
    }

    fun addThread(title: String, authorPuid: String, fid: String = "1", topicId: String = "1"): Thread =
        Thread(newId(), fid, topicId, title, authorPuid).also { threads[it.tid] = it }

    fun addReply(tid: String, puid: String, content: String, quoteId: String = "",
                 createdAt: Long = System.currentTimeMillis(), video: String = ""): Reply =
        Reply(newId(), tid, puid, content, quoteId, createdAt = createdAt, video = video).also { replies[it.pid] = it }

    // ---- HTTP ----

    class Call(val req: RecordedRequest) {
        val host: String = req.getHeader("X-Forum-Host") ?: ""
        val path: String = req.requestUrl!!.encodedPath
        val body: String = req.body.clone().readUtf8()
        fun query(name: String): String = req.requestUrl!!.queryParameter(name).orEmpty()
        fun json(): JSONObject = runCatching { JSONObject(body) }.getOrDefault(JSONObject())
        fun form(name: String): String = body.split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == name }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }.orEmpty()
    }

    fun ok(data: Any? = null) = JSONObject().put("code", 1).put("msg", "success").apply { if (data != null) put("data", data) }
    fun fail(code: Int, msg: String) = JSONObject().put("code", code).put("msg", msg)
    fun json(js: JSONObject, status: Int = 200) =
        MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(js.toString())

    fun userOf(call: Call): User? {
        val cookies = call.req.getHeader("Cookie").orEmpty().split(';').associate {
            it.trim().substringBefore('=') to it.trim().substringAfter('=', "")
        }
        return cookies["us"]?.let { sessions[it] }?.let { users[it] }
    }

    override fun dispatch(request: RecordedRequest): MockResponse = try {
        route(Call(request))
    } catch (e: Exception) {
        MockResponse().setResponseCode(500).setBody(e.toString())
    }

    /** A page of the forum's site: its data in the __NEXT_DATA__ script that HupuParser reads. */
    fun page(pageProps: JSONObject): MockResponse = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><body><div id=\"__next\"></div><script id=\"__NEXT_DATA__\" type=\"application/json\">" +
            JSONObject().put("props", JSONObject().put("pageProps", pageProps)).toString().replace("</", "<\\/") +
            "</script></body></html>")

    private fun route(call: Call): MockResponse {
        // The areas' pages first (StandIn*.kt); what they don't answer falls to the account's writes below.
        threadArea(call)?.let { return it }
        zoneArea(call)?.let { return it }
        scoreArea(call)?.let { return it }
        meArea(call)?.let { return it }
        postArea(call)?.let { return it }
        return when (call.host) {
            "bbs.hupu.com" -> bbs(call)
            "bbs.mobileapi.hupu.com" -> mobileApi(call)
            "games.mobileapi.hupu.com" -> games(call)
            "huzai.app" -> latestRelease?.let {
                json(JSONObject().put("versionCode", it.versionCode).put("forceUpdate", it.forceUpdate)
                    .put("apkUrl", it.apkUrl).put("releaseUrl", it.releaseUrl))
            } ?: MockResponse().setResponseCode(404)
            "www.adoutu.com" -> stickerSearch(call)
            "sport-data.dongqiudi.com" -> football(call)
            else -> images[call.path]?.let { MockResponse().setBody(Buffer().write(it)) } ?: MockResponse().setResponseCode(404)
        }
    }

    private fun bbs(call: Call): MockResponse {
        val me = userOf(call)
        val collect = Regex("/api/v2/threads/(\\d+)/collect").matchEntire(call.path)
        if (collect != null) {
            if (me == null) return json(fail(401, "请先登录"))
            val thread = threads[collect.groupValues[1]] ?: return json(fail(404, "帖子不存在"))
            return when (call.req.method) {
                "POST" -> { thread.collectors += me.puid; json(ok(true)) }
                "DELETE" -> { thread.collectors -= me.puid; json(ok(false)) }
                else -> json(ok(JSONObject().put("isFavor", me.puid in thread.collectors)))
            }
        }
        if (call.path == "/pcmapi/pc/space/v1/getReddot") {
            if (me == null) return json(fail(401, "请先登录"))
            val unread = replies.values.count { r ->
                r.puid != me.puid && (threads[r.tid]?.authorPuid == me.puid || replies[r.quoteId]?.puid == me.puid)
            }
            return json(ok(JSONObject().put("euid", me.euid).put("unreadCount", unread)
                .put("userInfo", JSONObject().put("username", me.name).put("header", me.avatar))))
        }
        if (me == null) return json(fail(401, "请先登录"))
        val js = call.json()
        return when (call.path) {
            "/pcmapi/pc/bbs/v1/createReply" -> {
                val thread = threads[js.optString("tid")] ?: return json(fail(404, "帖子不存在"))
                val content = js.optString("content")
                if (content.isBlank()) return json(fail(400, "内容不能为空"))
                val quote = js.optLong("quoteId").takeIf { it > 0 }?.toString().orEmpty()
                val reply = addReply(thread.tid, me.puid, content, quote)
                json(ok(JSONObject().put("pid", reply.pid)))
            }
            "/api/v2/light" -> {
                val reply = replies[js.optString("pid")] ?: return json(fail(404, "回复不存在"))
                if (!reply.lights.add(me.puid)) json(fail(5003, "已经点亮过了")) else json(ok())
            }
            "/pcmapi/pc/bbs/v1/reply/cancelLight" -> {
                val reply = replies[js.optString("pid")] ?: return json(fail(404, "回复不存在"))
                if (!reply.lights.remove(me.puid)) json(fail(0, "未点亮").put("internalCode", "PC090003")) else json(ok())
            }
            "/pcmapi/pc/bbs/v1/thread/recommend" -> {
                val thread = threads[js.optLong("tid").toString()] ?: return json(fail(404, "帖子不存在"))
                if (js.optInt("recommendStatus") == 1) thread.recommends += me.puid else thread.recommends -= me.puid
                json(ok())
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun mobileApi(call: Call): MockResponse {
        fun error(text: String) = json(JSONObject().put("error", JSONObject().put("id", 1).put("text", text)))
        val me = userOf(call)?.takeIf { it.puid == call.query("puid") } ?: return error("登录已过期")
        return when (call.path) {
            "/1/8.0.0/user/addFollow" -> {
                val target = users[call.form("addPuid")] ?: return error("用户不存在")
                if (!follows.add(me.puid to target.puid)) error("已经关注过了") else json(JSONObject().put("status", 200).put("result", 1))
            }
            "/1/8.0.0/user/delFollow" -> {
                if (!follows.remove(me.puid to call.form("delPuid"))) error("尚未关注") else json(JSONObject().put("status", 200).put("result", 1))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun games(call: Call): MockResponse {
        val me = userOf(call) ?: return json(fail(401, "请先登录"))
        val js = call.json()
        return when (call.path) {
            "/bpl/score/save" -> {
                val score = js.optInt("score", -1)
                if (score !in 1..10) return json(fail(400, "分数无效"))
                scores[Triple(me.puid, js.optString("outBizType"), js.optString("outBizNo"))] = score
                json(ok())
            }
            "/bpl/user/record/comment/delete" ->
                if (scores.remove(Triple(me.puid, js.optString("outBizType"), js.optString("outBizNo"))) == null)
                    json(fail(404, "还没有打分")) else json(ok())
            "/bpl/comment/light", "/bpl/comment/cancelLight" -> {
                val key = js.optJSONObject("commentKey") ?: JSONObject()
                val light = Triple(me.puid, key.optString("subjectId"), key.optString("commentId"))
                val changed = if (call.path.endsWith("/light")) scoreCommentLights.add(light) else scoreCommentLights.remove(light)
                if (changed) json(ok()) else json(fail(409, if (call.path.endsWith("/light")) "已经点亮过了" else "未点亮"))
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun stickerSearch(call: Call): MockResponse {
        val keyword = call.query("keyword")
        val page = call.query("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        val hits = synchronized(stickers) { stickers.filter { keyword in it.first }.map { it.second } }
        val data = JSONArray()
        hits.drop((page - 1) * 40).take(40).forEach { data.put(JSONObject().put("url", it)) }
        return json(JSONObject().put("data", data))
    }

    private fun football(call: Call): MockResponse {
        val competition = call.query("competition_id")
        val content = JSONObject()
        when (call.path) {
            "/soccer/biz/data/standing" -> {
                class Row(val team: String) { var won = 0; var draw = 0; var lost = 0; var pro = 0; var against = 0
                    val points get() = won * 3 + draw }
                val rows = LinkedHashMap<String, Row>()
                for (m in matches[competition].orEmpty()) {
                    val h = rows.getOrPut(m.home) { Row(m.home) }; val a = rows.getOrPut(m.away) { Row(m.away) }
                    h.pro += m.homeGoals; h.against += m.awayGoals; a.pro += m.awayGoals; a.against += m.homeGoals
                    when { m.homeGoals > m.awayGoals -> { h.won++; a.lost++ }
                        m.homeGoals < m.awayGoals -> { a.won++; h.lost++ }
                        else -> { h.draw++; a.draw++ } }
                }
                val data = JSONArray()
                rows.values.sortedWith(compareByDescending<Row> { it.points }.thenByDescending { it.pro - it.against })
                    .forEachIndexed { i, r ->
                        data.put(JSONObject().put("rank", "${i + 1}").put("team_name", r.team).put("points", "${r.points}")
                            .put("matches_total", "${r.won + r.draw + r.lost}").put("matches_won", "${r.won}")
                            .put("matches_draw", "${r.draw}").put("matches_lost", "${r.lost}")
                            .put("goals_pro", "${r.pro}").put("goals_against", "${r.against}"))
                    }
                val round = JSONObject().put("name", "联赛").put("data", data)
                    .put("header", JSONArray(listOf("球队", "场次", "胜", "平", "负", "积分")))
                val rounds = JSONArray().put(JSONObject().put("content", round))
                // The knockout rounds after the league round.
                footballTies[competition]?.let { ties ->
                    rounds.put(JSONObject().put("content", JSONObject().put("name", "淘汰赛").put("data", JSONArray(ties.map { t ->
                        JSONObject().put("TeamA", JSONObject().put("name", t.home)).put("TeamB", JSONObject().put("name", t.away))
                            .put("matches", JSONArray().put(JSONObject().put("round_id", t.round).put("fs_A", "${t.homeGoals}").put("fs_B", "${t.awayGoals}")))
                    }))))
                }
                content.put("rounds", rounds)
            }
            "/soccer/biz/data/person_ranking", "/soccer/biz/data/team_ranking" -> {
                val person = call.path.endsWith("person_ranking")
                val metric = call.query("type")
                val totals = playerStats[competition].orEmpty().filter { it.metric == metric }
                    .groupBy { if (person) it.person to it.team else "" to it.team }
                    .mapValues { (_, v) -> v.sumOf { it.count } }
                    .entries.sortedByDescending { it.value }
                val data = JSONArray()
                totals.forEachIndexed { i, (who, count) ->
                    data.put(JSONObject().put("rank", "${i + 1}").put("person_name", who.first)
                        .put("team_name", who.second).put("count", "$count"))
                }
                content.put("header", JSONArray(listOf(if (person) "球员" else "球队", metric))).put("data", data)
            }
            else -> return MockResponse().setResponseCode(404)
        }
        return json(JSONObject().put("content", content))
    }
}
