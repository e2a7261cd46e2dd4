package com.java.myapplication.ui.pages

/** 单项数据：取分、展示、条形算法。 */
data class NbaStatSpec(
    val label: String,
    val col: String,          // 原表列名
    val score: (String) -> Double?,  // 评分（取不到为 null）
    val display: (String) -> String = { it }, // 展示字符串（默认原样）
    val bar: NbaBarMode = NbaBarMode.SHARE,   // 条形算法
)
