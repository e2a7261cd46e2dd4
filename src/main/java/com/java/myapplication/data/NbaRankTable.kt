package com.java.myapplication.data

/** 榜单表: 标题 + 列头 + 数据行。 */
data class NbaRankTable(
    val title: String = "",
    val headers: List<String> = emptyList(),
    val rows: List<List<String>> = emptyList(),
    val sortable: Boolean = true
)
