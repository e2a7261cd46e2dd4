package com.java.myapplication.data

/** 原始 cell: 文本 + 是否加粗。 */
internal class RawCell(val text: String, val bold: Boolean)
