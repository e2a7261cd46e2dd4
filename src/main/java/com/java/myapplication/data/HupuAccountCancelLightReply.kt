/*
 * Cancels a light on a reply: it posts tid, pid, puid and fid as JSON, then returns null on
 * success or the text that HupuAccount.errOf derives from the response.
 */
package com.java.myapplication.data

import org.json.JSONObject

// 取消点亮回复。返回 null 表成功，否则说明原因。
suspend fun cancelLightReply(tid: String, pid: String, puid: String, fid: String, outState: ArrayList<String>?): String? {
    val body = JSONObject().put("tid", tid.toLongOrNull() ?: 0L).put("pid", pid)
        .put("puid", puid).put("fid", fid.toLongOrNull() ?: 0L)
    val js = HupuAccount.postJson("https://bbs.hupu.com/pcmapi/pc/bbs/v1/reply/cancelLight", body)
    val err = HupuAccount.errOf(js)
    // internalCode 为 PC090003 时也按成功处理。
    if (err != null && js?.optString("internalCode") != "PC090003") return err
    // The caller's state list is updated only after the request has succeeded.
    outState?.add("unlit")
    return null
}
