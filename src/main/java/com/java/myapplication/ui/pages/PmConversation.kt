package com.java.myapplication.ui.pages

/** 私信会话 */
data class PmConversation(
    val puid: Long, val sid: Long, val name: String, val avatar: String?,
    val lastContent: String, val lastTime: Long, val unread: Int, val isSystem: Boolean
)
