/*
 * Sets or clears a thread's recommend flag by posting JSON and returning the message that errOf
 * extracts.
 */
package com.java.myapplication.data

import org.json.JSONObject

internal suspend fun HupuAccount.recommend(tid: String, on: Boolean, fid: String): String? {
    // A tid or fid that is not numeric is sent as 0 instead of failing.
    val body = JSONObject()
        .put("tid", tid.toLongOrNull() ?: 0L)
        .put("recommendStatus", if (on) 1 else 0)
        .put("fid", fid.toLongOrNull() ?: 0L)
    return errOf(postJson("https://bbs.hupu.com/pcmapi/pc/bbs/v1/thread/recommend", body))
}
