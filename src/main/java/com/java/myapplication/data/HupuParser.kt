package com.java.myapplication.data

import org.json.JSONObject

/**
 * 论坛网页解析：帖子页、专区/版块页、搜索页、个人页。页面把渲染用的数据以 JSON 放在
 * `<script id="__NEXT_DATA__" type="application/json">` 里，这里取出后按字段读成模型。
 */
object HupuParser {
    private val PAGE_DATA = Regex("""<script id="__NEXT_DATA__" type="application/json">(.*?)</script>""", RegexOption.DOT_MATCHES_ALL)

    /** 页面数据 props.pageProps；取不到（不是该页面、JSON 坏）时为 null。 */
    fun pageProps(html: String): JSONObject? =
        PAGE_DATA.find(html)?.groupValues?.get(1)
            ?.let { runCatching { JSONObject(it) }.getOrNull() }
            ?.optJSONObject("props")?.optJSONObject("pageProps")

    // region threads, replies, floors, authors, content tokens
    // endregion

    // region zones, boards, topics, search, user space
    // endregion
}
