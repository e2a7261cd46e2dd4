/*
 * Runs a blocking GET on HupuAccount.client inside runCatching, so thrown exceptions and
 * non-success responses both end as null.
 */
package com.java.myapplication.data

import okhttp3.Request

// 下载图片字节，可带 Referer；失败返回 null。
suspend fun downloadImageBytes(url: String, referer: String?): ByteArray? =
    runCatching {
        val req = Request.Builder().url(url)
            .apply { if (referer != null) header("Referer", referer) }.build()
        HupuAccount.client.newCall(req).execute().use { if (it.isSuccessful) it.body?.bytes() else null }
    }.getOrNull()
