package com.java.myapplication.data

/** 帖子里的投票：标题、本地选项文字、单选/多选与可选上限。 */
data class HupuVote(
    val voteId: Int,
    val title: String = "",
    val choices: List<String> = emptyList(),
    val isMulti: Boolean = false,
    val limit: Int = 1,
)

/** 投票的一个选项：序号（从 1 起）、文字与票数。 */
data class HupuVoteOption(val sort: Int, val content: String, val voteCount: Int)
