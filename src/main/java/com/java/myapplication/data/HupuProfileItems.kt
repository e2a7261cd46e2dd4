package com.java.myapplication.data

/** 用户空间里的一条帖子（发帖 / 推荐 / 收藏）。 */
data class HupuProfileThread(
    val tid: String,
    val title: String = "",
    val recommendNum: Int = 0,
    val replies: Int = 0,
    val cover: String = "",
    val forumName: String = "",
)

/** 用户空间里的一条回复，带所在帖子的 tid 与标题。 */
data class HupuProfileReply(val tid: String, val threadTitle: String = "")

/** 关注 / 粉丝列表里的一个用户：puid（打开其用户页用）、昵称、头像。 */
data class HupuFollowUser(val puid: String, val name: String = "", val avatar: String = "")

/** 用户主页资料：euid 用于拉取空间列表。 */
data class HupuUserProfile(
    val puid: String = "",
    val euid: String = "",
    val name: String = "",
    val avatar: String = "",
    val followCount: Int = 0,
    val fansCount: Int = 0,
)
