/*
 * Posts a reply whose content comes from HupuAccount.buildReplyContentRich, after waiting on the
 * shared reply throttle. The new reply's pid is handed back through outPid.
 */
package com.java.myapplication.data

import org.json.JSONObject

// 发表回复（文字可带图片）。成功返 null，失败返错误信息。
suspend fun createReply(
    text: String, imageUrls: List<String>, topicId: String, fid: String,
    quoteId: String, tid: String, outPid: ArrayList<String>,
): String? {
    val content = HupuAccount.buildReplyContentRich(text, imageUrls)
    // This check runs before acquire, so empty input returns without waiting on the throttle.
    if (content.isEmpty()) return "内容不能为空"
    HupuAccount.replyThrottle.acquire()   // 回复限流
    val body = JSONObject().put("topicId", topicId)
        .put("fid", fid.toLongOrNull() ?: 0L)
        .put("quoteId", quoteId.toLongOrNull() ?: 0L)
        .put("content", content)
        .put("shumeiId", "").put("deviceid", "")        // 两字段传空串
        .put("tid", tid)
    val js = HupuAccount.postJson("https://bbs.hupu.com/pcmapi/pc/bbs/v1/createReply", body)
    val err = HupuAccount.errOf(js)
    if (err == null) {
        // 成功时从 json.data.pid 取新回复的 pid。
        val pid = js?.optJSONObject("data")?.optString("pid")?.takeIf { it.isNotEmpty() }
        if (pid != null) outPid.add(pid)
    }
    return err
}
