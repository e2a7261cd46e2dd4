package com.java.myapplication.ui.pages

/**
 * 默认兜底：对任意条目都返回 null。
 */
internal val CateBarDefaultKey: (Any?) -> Any? = { null }
