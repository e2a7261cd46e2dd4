/*
 * Holds the data behind a score page's comments. Each HupuScoreComment can nest its replies in
 * subComments, and each child points back through parentCommentId. ScoreCommentState carries one
 * loaded page together with the cursor and hasMore flag needed for the next request.
 * GrandExpandState tracks one reply's grandchild list as it is expanded page by page in the
 * second-level dialog.
 */
package com.java.myapplication.data

/**
 * 评分页的一条评论。subComments 为随评论带回的子回复，parentCommentId 为它回复的那条评论；
 * 点亮数为 Long，其余计数为 Int。
 */
data class HupuScoreComment(
    val commentId: String,
    val userId: String = "",
    val userName: String = "",
    val userHead: String = "",
    val content: String = "",
    val score: Int = 0,
    val images: List<String> = emptyList(),
    val audioUrl: String = "",
    val audioDurationSec: Int = 0,
    val date: String = "",
    val ipLocation: String = "",
    val subjectId: String = "",
    val hasLight: Boolean = false,
    val lightCount: Long = 0L,
    val subComments: List<HupuScoreComment> = emptyList(),
    val subCommentCount: Int = 0,
    val descendantCount: Int = 0,
    val parentCommentId: String = "",
)

/** 一页评论及分页游标：commentCount 为总数，cursor 为取下一页用的游标。 */
data class ScoreCommentState(
    val comments: List<HupuScoreComment>,
    val commentCount: Long,
    val cursor: Long,
    val hasMore: Boolean,
)

/** 二级弹窗里一条回复的孙级展开状态；atEnd 表示已展开到底（即已尝试过，不再显示展开入口）。 */
data class GrandExpandState(
    val comments: List<HupuScoreComment> = emptyList(),
    val cursor: Long = 0L,
    val hasMore: Boolean = false,
    val loading: Boolean = false,
    val atEnd: Boolean = false,
) {
    /**
     * attempted is the same flag as atEnd, so once expansion reaches the end the entry counts as
     * tried and the expand control can stay hidden.
     */
    val attempted: Boolean get() = atEnd
}
