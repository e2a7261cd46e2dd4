package com.java.myapplication.data

/** 一个专区（板块）：url 为它的唯一标识，hotText / activeUsers 为展示用文字。 */
data class HupuTopicInfo(
    val url: String,
    val name: String = "",
    val logo: String = "",
    val topicId: String = "",
    val desc: String = "",
    val hotText: String = "",
    val activeUsers: String = "",
)

/** 一个分区及其下的专区。 */
data class HupuCategory(
    val cateId: String,
    val name: String = "",
    val logo: String = "",
    val topics: List<HupuTopicInfo> = emptyList(),
)

/** 论坛首页：热门专区。 */
data class HupuBoardPage(val hotTopics: List<HupuTopicInfo> = emptyList(), val hotThreads: List<HupuThread> = emptyList())

/** 专区一页帖子，附该专区的排序 tab。 */
data class HupuTopicPage(
    val threads: List<HupuThread> = emptyList(),
    val page: Int = 1,
    val totalPages: Int = 1,
    val sortTabs: List<SortTab> = emptyList(),
)
