package com.java.myapplication.data

/** 正文里的论坛嵌入卡片：标题、副标题与打开的链接。 */
data class HupuEmbed(val title: String, val subtitle: String, val url: String)
