package com.java.myapplication.data

/** 本机黑名单里的一个用户：用户页 euid、昵称与头像；puid 用来从黑名单打开其用户页。 */
data class HupuBlacklistEntry(val euid: String, val name: String = "", val avatar: String = "", val puid: String = "")

/** 黑名单过滤：被拉黑用户（按 userId）的评论连同其下回复都不显示；其帖子条目、回复与楼中楼（按作者 euid）也不显示。 */
object HupuBlacklist {

    fun pruneScoreComments(list: List<HupuScoreComment>, blacklist: Map<String, Unit>): List<HupuScoreComment> =
        pruneTree(list) { it.userId in blacklist }

    fun pruneScoreFlat(
        list: List<HupuScoreComment>,
        parent: HupuScoreComment,
        blacklist: Map<String, Unit>,
    ): List<HupuScoreComment> = pruneFlat(list, parent) { it.userId in blacklist }

    /** 帖子条目、帖子回复或楼中楼：去掉作者被拉黑的；主楼不经过这里。 */
    fun <T> pruneByAuthor(list: List<T>, blacklist: Map<String, Unit>, author: (T) -> HupuAuthor?): List<T> =
        list.filterNot { author(it)?.euid in blacklist }
}
