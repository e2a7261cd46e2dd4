package com.java.myapplication.data

/** 帖子详情：主贴、正文 HTML、投票，以及当前排序（descReplies）下已加载的回复；page 为最后加载的回复页，totalPages 为总页数。 */
data class HupuThreadDetail(
    val thread: HupuThread,
    val contentHtml: String = "",
    val vote: HupuVote? = null,
    val descReplies: Boolean = false,
    val replies: List<HupuReply> = emptyList(),
    val page: Int = 1,
    val totalPages: Int = 1,
)

/** 一条楼层回复；page 为它所在的回复页，totalReplies 为楼中楼条数；videoUrl/videoCover 为回复视频。 */
data class HupuReply(
    val pid: String,
    val quotePid: String = "",
    val lights: Int = 0,
    val totalReplies: Int = 0,
    val page: Int = 0,
    val author: HupuAuthor? = null,
    val videoUrl: String = "",
    val videoCover: String = "",
    val content: String = "",
)

/** 楼中楼里的一条回复；depth 为 0 的是直接回复该楼的。 */
data class HupuSubReply(
    val pid: String,
    val depth: Int = 0,
    val author: HupuAuthor? = null,
    val videoUrl: String = "",
    val videoCover: String = "",
    val content: String = "",
)

/** 一层楼的楼中楼：已加载的回复与是否还有下一页。 */
data class HupuFloorReplies(
    val subReplies: List<HupuSubReply> = emptyList(),
    val hasMore: Boolean = false,
)
