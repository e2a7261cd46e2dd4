/*
 * Collects or uncollects a thread using browser-like headers and the stored cookie, then syncs
 * local state. Turning it on sends a POST with an empty JSON object, and turning it off sends a
 * DELETE.
 */
package com.java.myapplication.data

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun HupuAccount.threadCollect(tid: String, on: Boolean): String? {
    val url = "https://bbs.hupu.com/api/v2/threads/$tid/collect"
    val b = Request.Builder().url(url)
        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
        .header("Cookie", loadCookieHeader())
        .header("Referer", "https://bbs.hupu.com/")
        .header("Origin", "https://bbs.hupu.com")
    if (on) b.post(JSONObject().toString().toRequestBody("application/json".toMediaType()))
    else b.delete()
    // A thrown exception, a non-2xx status or a missing body all yield null JSON, and errOf then
    // turns that into an error result.
    val json = try {
        client.newCall(b.build()).execute().use { resp ->
            if (resp.isSuccessful) resp.body?.let { JSONObject(it.string()) } else null
        }
    } catch (e: Exception) {
        null
    }
    val err = errOf(json)
    if (err == null) setCollectedLocal(tid, on)   // 写成功才同步本地，失败不改本地
    return err
}
