package com.java.myapplication.data

/** 节分表一行: 队名 + 每节分数 + 总分。 */
internal class QuarterRow(
    val name: String,
    val quarters: List<String>,
    val total: String
)
