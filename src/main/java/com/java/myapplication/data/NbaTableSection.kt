package com.java.myapplication.data

/** 某主题(投篮/盖帽…)的表: 表头列名 + 数据行。 */
data class NbaTableSection(
    val title: String,
    val columns: List<String>,
    val rows: List<NbaPlayerRow>
)
