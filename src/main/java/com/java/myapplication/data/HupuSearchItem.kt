/*
 * Holds one search result; every field except tid, title and desc defaults to zero, empty or null.
 */
package com.java.myapplication.data

data class HupuSearchItem(
    val tid: String,
    val title: String,
    val desc: String,           // 摘要
    val picture: String? = null,
    val replies: Int = 0,
    val lights: Int = 0,
    val addtime: Long = 0L,
    val addTimeDisplay: String = "",
    val fid: String = "",
    val forumName: String = "",
    val username: String = "",
)
