package com.java.myapplication.data

/** 懂球帝榜单的一块内容：若干表格，淘汰赛时另有对阵阶段。 */
data class DqSection(
    val tables: List<NbaRankTable> = emptyList(),
    val stages: List<DqBracketStage> = emptyList(),
)

/** 赛事：id 与中文名。 */
data class DqCompetition(val id: String, val name: String)

/** 排行维度：接口 slug 与中文标签。 */
data class DqMetric(val key: String, val label: String)
