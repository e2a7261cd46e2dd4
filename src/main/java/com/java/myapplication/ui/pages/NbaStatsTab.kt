/*
 * Lists the two stats tabs, box score and play-by-play, with their labels.
 */
package com.java.myapplication.ui.pages

internal enum class NbaStatsTab(val label: String) { BOX("数据统计"), PLAY("文字实录") }
