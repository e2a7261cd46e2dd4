package com.java.myapplication.data

/** 通用评分的一个专题：按 bizType + bizNo 拉取分组树；items 为卡片上预览的前几名。 */
data class HupuCommonSubject(
    val bizType: String,
    val bizNo: String,
    val name: String = "",
    val image: String? = null,
    val items: List<HupuScoreItem> = emptyList(),
)

/** 通用评分专题的分组树：专题信息与按平均分排好的热榜。 */
data class HupuCommonTree(
    val name: String,
    val image: String?,
    val scorePersonCount: Long,
    val items: List<HupuScoreItem>,
)

/** 某个评分对象的打分详情：平均分、评分人数与自己打的分（0 为未打分）。 */
data class HupuSelfDetail(
    val scoreAvg: String,
    val scorePersonCount: Long,
    val myScore: Int = 0,
)

/** 比赛卡片上的球员评分：本场平均分最高的球员。 */
data class HupuPlayerScore(
    val name: String,
    val image: String?,
    val scoreAvg: String,
)
