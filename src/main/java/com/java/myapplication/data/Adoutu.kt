package com.java.myapplication.data

import org.json.JSONObject
import java.net.URLEncoder

/** 表情包搜索（斗图站）：按关键词分页，每页最多 40 张；失败返回 null。 */
object Adoutu {
    data class Sticker(val url: String)

    suspend fun search(keyword: String, page: Int): List<Sticker>? {
        val url = "https://www.adoutu.com/api/search?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=$page"
        val body = HupuApi.fetchText(url) ?: return null
        val list = runCatching { JSONObject(body).getJSONArray("data") }.getOrNull() ?: return null
        return (0 until list.length()).mapNotNull { i ->
            list.optJSONObject(i)?.optString("url")?.takeIf { it.isNotEmpty() }?.let(::Sticker)
        }
    }
}
