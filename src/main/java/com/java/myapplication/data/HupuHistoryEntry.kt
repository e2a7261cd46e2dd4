package com.java.myapplication.data

/** 一条浏览记录：打开帖子时的标题、版块名、计数与访问时间（毫秒）。 */
data class HupuHistoryEntry(
    val tid: String,
    val title: String,
    val topicName: String,
    val lights: Int,
    val replies: Int,
    val read: Int,
    val visitedAt: Long,
)
