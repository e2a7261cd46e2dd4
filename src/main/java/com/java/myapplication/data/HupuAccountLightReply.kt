/*
 * Lights a reply through HupuAccount.postJson and reports null on success. A tid that is not
 * numeric falls back to 0.
 */
package com.java.myapplication.data

import org.json.JSONObject

// 点亮回复 /api/v2/light。错误码 5003 也按成功处理。返回 null=成功，否则为错误信息。
suspend fun lightReply(tid: String, pid: String, outState: ArrayList<String>?): String? {
    val body = JSONObject().put("tid", tid.toLongOrNull() ?: 0L).put("pid", pid)
    val js = HupuAccount.postJson("https://bbs.hupu.com/api/v2/light", body)
    val err = HupuAccount.errOf(js)
    // A null response that comes with an error always fails.
    if (err != null && (js == null || js.optInt("code", -1) != 5003)) return err
    outState?.add("lit")
    return null
}
