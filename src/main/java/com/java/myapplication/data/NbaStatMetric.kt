package com.java.myapplication.data

/** NBA 球员数据维度：小写 key 与中文标签。 */
data class NbaStatMetric(val key: String, val label: String)
