package com.java.myapplication.data

/**
 * No request is sent; callers always receive this message as the result.
 */
internal suspend fun HupuAccount.publishScoreComment2(): HupuAccount.ScorePublishResult {
    // Score comments and replies are not published from here; only the message is returned.
    return HupuAccount.ScorePublishResult("评分评论与回复仅支持虎扑官方客户端（打分不受影响）")
}
