package com.java.myapplication.data

/** 原始 cell: 文本 + 是否加粗。 */
private class RawCell(val text: String, val bold: Boolean)
