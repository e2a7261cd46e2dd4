/*
 * Pulls one embedded card out of post HTML by finding the first div whose class is hupu-embed and
 * reading its data-url, data-title and data-subtitle attributes; a blank url gives null.
 */
package com.java.myapplication.data

/**
 * 正文里的论坛嵌入卡片：`<div class="hupu-embed" data-url="…" data-title="…" data-subtitle="…"></div>`。
 * 认出卡片（带 data-url）时返回它，否则为 null。
 */
object HupuEmbedParser {
    private val CARD = Regex("""<div[^>]*\bclass="hupu-embed"[^>]*>""")
    /**
     * The attribute value has its entities decoded with &amp; last, so the text "&amp;lt;" becomes
     * "&lt;" rather than "<".
     */
    private fun attr(tag: String, name: String): String =
        Regex("""\b$name="([^"]*)"""").find(tag)?.groupValues?.get(1).orEmpty()
            .replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&")

    fun parse(contentHtml: String): HupuEmbed? {
        val tag = CARD.find(contentHtml)?.value ?: return null
        val url = attr(tag, "data-url").ifBlank { return null }
        return HupuEmbed(attr(tag, "data-title").ifBlank { url }, attr(tag, "data-subtitle"), url)
    }
}
