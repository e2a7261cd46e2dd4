/*
 * Asks the forum whether the logged-in user has collected a thread, using the stored cookie header
 * and browser-like headers. It reduces the reply to true, false or null when the answer is
 * unknown.
 */
package com.java.myapplication.data

import okhttp3.Request
import org.json.JSONObject

/** 查收藏状态：bbs.hupu.com/api/v2/threads/{tid}/collect，未登录或失败返回 null，数据可能是 bool 或 {isFavor}/{collected}。 */
suspend fun collectState(tid: String): Boolean? {
    if (!HupuAccount.isLoggedIn()) return null
    return try {
        val req = Request.Builder()
            .url("https://bbs.hupu.com/api/v2/threads/$tid/collect")
            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
            .header("Cookie", HupuAccount.loadCookieHeader())
            .header("Referer", "https://bbs.hupu.com/")
            .header("Origin", "https://bbs.hupu.com")
            .get().build()
        val js = HupuAccount.client.newCall(req).execute().use { r ->
            if (r.isSuccessful) r.body?.string()?.let(::JSONObject) else null
        }
        val code = js?.optInt("code", -1) ?: -1
        // Only codes 1 and 200 count as success. A failed HTTP call or missing body gives -1 and
        // so null.
        if (code != 1 && code != 200) null
        else when (val d = js?.opt("data")) {
            is Boolean -> d
            is JSONObject -> if (d.has("isFavor") || d.has("collected"))
                // If both keys are present, isFavor wins. If only collected is present, its value
                // is used.
                d.optBoolean("isFavor", d.optBoolean("collected", false)) else null
            else -> null
        }
    } catch (_: Exception) { null }
}
