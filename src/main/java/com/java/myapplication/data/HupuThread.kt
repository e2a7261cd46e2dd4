package com.java.myapplication.data

/** 帖子列表里的一条帖子；除 tid、title 外都有默认值（从历史、个人页等处只带部分字段打开）。 */
data class HupuThread(
    val tid: String,
    val title: String,
    val lights: Int = 0,
    val replies: Int = 0,
    val read: Int = 0,
    val cover: String = "",
    val recommendNum: Int = 0,
    val topic: HupuTopic? = null,
    val fid: String = "",
    val author: HupuAuthor? = null,
    val hasVideo: Boolean = false,
    val video: String = "",
    val videoCover: String = "",
    val createdAtText: String = "",
    val location: String = "",
)

/** 帖子所属版块（只带名称）。 */
data class HupuTopic(val name: String)

/** 发帖 / 回复作者：昵称、头像 url、用户页 euid 与 puid。 */
data class HupuAuthor(
    val name: String = "",
    val url: String = "",
    val euid: String = "",
    val puid: String = "",
)
