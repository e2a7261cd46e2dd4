package com.java.myapplication.data

/** 虎扑排行的一个分类，下面是一组子轮次。 */
data class HupuScoreTree(
    val name: String,
    val image: String?,
    val scorePersonCount: Long,
    val rounds: List<HupuScoreRound>,
    /** 单层分类：顶层直接就是排行，而非子轮次树。 */
    val flat: Boolean = false,
)
