package com.java.myapplication.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/** 只读接口的 GET：懂球帝数据 JSON、个人空间接口。都走 [HupuAccount.client]。 */
object HupuApi {
    private const val DONGQIU_HOST = "https://sport-data.dongqiudi.com"

    /** GET [url]，成功返回响应文本，失败（网络、非 2xx、空体）返回 null。 */
    suspend fun fetchText(url: String, cookie: Boolean = false): String? = withContext(Dispatchers.IO) {
        try {
            val req = Request.Builder().url(url)
                .header("User-Agent", HupuAccount.UA)
                .apply { if (cookie) header("Cookie", HupuAccount.loadCookieHeader()) }
                .build()
            HupuAccount.client.newCall(req).execute().use { r ->
                if (r.isSuccessful) r.body?.string()?.takeIf { it.isNotBlank() } else null
            }
        } catch (_: Exception) { null }
    }

    /** 懂球帝数据接口：[path] 以 / 开头带查询串；失败返回空串（解析后为空表，按失败处理）。 */
    suspend fun fetchDongqiuJson(path: String): String = fetchText(DONGQIU_HOST + path).orEmpty()

    /** 个人空间接口（消息、通知…），带登录 Cookie；[url] 为完整地址。 */
    suspend fun fetchSpaceApi(url: String): String? = fetchText(url, cookie = true)
}
