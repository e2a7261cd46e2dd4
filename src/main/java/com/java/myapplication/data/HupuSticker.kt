package com.java.myapplication.data

/** 表情（最近使用、本地导入、搜索结果选中后）：只有图片地址。 */
data class HupuSticker(val url: String)
