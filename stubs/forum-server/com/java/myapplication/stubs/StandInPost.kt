package com.java.myapplication.stubs

// Part of the forum stand-in (see ForumStandIn.kt): posting a thread, and uploading its images and videos.
// Uploads are kept in the core's images (served by path); a new thread goes into threads with its content,
// video and vote (a vote made through vote/create becomes the thread's vote), and counts once for each tag it carries.

import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject

private val VOTE_DIV = Regex("""data-vote-id="(\d+)"""")

/** Answers a request of this area, or null when it isn't one. */
internal fun ForumStandIn.postArea(call: ForumStandIn.Call): MockResponse? {
    if (call.host != "bbs.hupu.com") return null
    return when (call.path) {
        "/pcmapi/pc/bbs/v1/upload" -> upload(call)
        "/pcmapi/pc/bbs/v1/thread/create" -> createThread(call)
        else -> null
    }
}

/** The file is the request body; kind (image or video) picks the folder of its address. */
private fun ForumStandIn.upload(call: ForumStandIn.Call): MockResponse {
    userOf(call) ?: return json(fail(401, "请先登录"))
    val ext = when (call.query("kind")) { "image" -> "jpg"; "video" -> "mp4"; else -> return json(fail(400, "文件类型无效")) }
    val bytes = call.req.body.clone().readByteArray()
    if (bytes.isEmpty()) return json(fail(400, "文件为空"))
    val path = "/${call.query("kind")}/${newId()}.$ext"
    images[path] = bytes
    return json(ok(JSONObject().put("url", "https://i1.hoopchina.com.cn$path")))
}

private fun ForumStandIn.createThread(call: ForumStandIn.Call): MockResponse {
    val me = userOf(call) ?: return json(fail(401, "请先登录"))
    val js = call.json()
    val title = js.optString("title").trim()
    val content = js.optString("content")
    val topic = zoneTopics.firstOrNull { it.topicId == js.optString("topicId") } ?: return json(fail(404, "专区不存在"))
    val tagIds = js.optJSONArray("tagIds")?.let { a -> List(a.length()) { a.optInt(it) } }.orEmpty()
    val voteId = VOTE_DIV.find(content)?.groupValues?.get(1)?.toInt() ?: 0
    val vote = createdVotes[voteId]?.takeIf { it.puid == me.puid }
    when {
        title.isEmpty() -> return json(fail(400, "标题不能为空"))
        content.isBlank() -> return json(fail(400, "内容不能为空"))
        topic.zones.isNotEmpty() && js.optString("zone") !in topic.zones -> return json(fail(400, "请选择子版块"))
        voteId > 0 && vote == null -> return json(fail(404, "投票不存在"))
        tagIds.any { id -> topicTags.none { it.id == id && it.topicId == topic.topicId } } -> return json(fail(404, "标签不存在"))
    }
    if (vote != null) votes[vote.id] = Vote(vote.id, vote.title, vote.choices, vote.type == "checkbox", vote.limit)
    val thread = addThread(title, me.puid, topic.topicId, topic.topicId).apply {
        this.content = content; video = js.optString("video"); videoCover = js.optString("videoCover"); this.voteId = voteId
    }
    topicTags.replaceAll { if (it.id in tagIds && it.topicId == topic.topicId) it.copy(tnum = it.tnum + 1) else it }
    return json(ok(JSONObject().put("tid", thread.tid)))
}
