package com.java.myapplication.data

/** 排序 tab：序号、标题，url 兼作选中时的 key。 */
data class SortTab(val id: Int, val title: String, val url: String)

/** 标题等于偏好默认标题的 tab 的 url；没有偏好或没有这个 tab 时为 null。 */
fun pickTopicSortKey(tabs: List<SortTab>, preferredDefaultTitle: String?): String? {
    if (preferredDefaultTitle.isNullOrBlank()) return null
    return tabs.firstOrNull { it.title == preferredDefaultTitle }?.url
}
