/*
 * Immutable record of one scored entry, holding its average score as a string next to a numeric
 * rater count.
 */
package com.java.myapplication.data

/**
 * The teamId, heroIcon and intro fields have defaults, so constructors may omit them.
 */
data class HupuScoreItem(
    val bizId: String,
    val bizType: String,
    val name: String,
    val image: String?,
    val scoreAvg: String,     // 平均分（字符串）
    val scorePersonCount: Long,
    val hotComment: String,
    val teamId: String? = null,
    val heroIcon: String? = null,
    val intro: String = ""
)
