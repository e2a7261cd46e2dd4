package com.java.myapplication.ui.pages

// 正文富文本片段：起止位置、是否粗体、可选链接。
data class HtmlSpan(val start: Int, val end: Int, val bold: Boolean, val link: String?)
