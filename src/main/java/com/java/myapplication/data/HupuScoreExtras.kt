package com.java.myapplication.data

/** 通用评分的一个专题：按 bizType + bizNo 拉取分组树。 */
data class HupuCommonSubject(val bizType: String, val bizNo: String)

/** 通用评分专题的分组树（字段随解析器补上）。 */
class HupuCommonTree

/** 自己对某个评分对象的打分详情（字段随解析器补上）。 */
class HupuSelfDetail

/** 比赛卡片上的球员评分（字段随解析器补上）。 */
class HupuPlayerScore
