/*
 * Reads the logged-in identity from the PC red-dot endpoint using the stored cookie header, and
 * builds a HupuAccount.Profile from it.
 */
package com.java.myapplication.data

import okhttp3.Request
import org.json.JSONObject

/**
 * 拉登录身份：pc getReddot。用户名/头像/euid 来自 data.userInfo.username/header/data.euid。
 * 成功返回 Profile，失败 null。
 */
suspend fun fetchProfile(): HupuAccount.Profile? = try {
    val req = Request.Builder()
        .url("https://bbs.hupu.com/pcmapi/pc/space/v1/getReddot")
        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36")
        .header("Cookie", HupuAccount.loadCookieHeader())
        .header("Referer", "https://bbs.hupu.com/")
        .header("Accept", "application/json, text/plain, */*")
        .build()
    // Each failed step returns null from the use block, which closes the response. Malformed JSON
    // throws and is caught below as null.
    HupuAccount.client.newCall(req).execute().use { r ->
        if (!r.isSuccessful) return@use null
        val json = r.body?.string() ?: return@use null
        val js = JSONObject(json)
        // Only code 1 counts as success. A missing code reads as 0 and fails.
        if (js.optInt("code") != 1) return@use null
        val data = js.optJSONObject("data") ?: return@use null
        val ui = data.optJSONObject("userInfo") ?: return@use null
        HupuAccount.Profile(
            ui.optString("username"),
            ui.optString("header"),
            data.optString("euid"),
        )
    }
} catch (_: Exception) { null }
