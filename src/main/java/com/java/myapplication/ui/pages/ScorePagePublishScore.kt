/*
 * Saves a score and, when the comment text is not empty, publishes a comment, writing the results
 * into Compose state maps shared with the page. A failed save returns at once, but a failed
 * comment still keeps the saved score and the closed panel. A published comment is inserted
 * optimistically, then the first page is refetched and merged with it again, so the comment stays
 * visible even if the server list does not contain it yet. The submitting flag stays true during
 * the comment work and is cleared on both exits.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.HupuSelfDetail
import com.java.myapplication.data.ScoreCommentState
import com.java.myapplication.data.mergeWithOptimistic
import com.java.myapplication.ui.components.HuzaiToast

/**
 * 打分 + 可选评论发布。
 *
 * 流程：
 * 1. 调用 HupuAccount.scoreSave 保存分数
 * 2. 如果有评论内容，调用 HupuAccount.publishScoreComment 发布评论
 * 3. 如果评论发表成功，构造乐观 HupuScoreComment，合并到 playerComments
 * 4. 重新拉取评论列表更新真实数据
 * 5. 刷新 selfDetails
 *
 * @param comment 评论框里当前的文本（用户同时打分+评论时一起发）
 */
internal suspend fun publishPlayerScore(
    op: HupuScoreItem,
    v: Int,
    myScores: SnapshotStateMap<String, Int>,
    pKey: String,
    comment: String,
    playerComments: SnapshotStateMap<String, ScoreCommentState>,
    repo: HupuRepository,
    selfDetails: SnapshotStateMap<String, HupuSelfDetail>,
    scorePanelSubmitting: MutableState<Boolean>,
    scorePanelOpen: MutableState<Boolean>,
    playerSort: MutableState<String>,
) {
    val saveErr = HupuAccount.scoreSave(op.bizType, op.bizId, v)
    if (saveErr != null) {
        scorePanelSubmitting.value = false
        HuzaiToast.show(saveErr)
        return
    }

    // 记录分数并关闭打分面板
    myScores[pKey] = v
    scorePanelOpen.value = false

    // 如果有评论内容，发表评论
    if (comment.isNotEmpty()) {
        val pr = HupuAccount.publishScoreComment(op.bizType, op.bizId, comment, "", "")
        // Comment lists are cached per player and sort order, so only the list for the sort
        // currently selected is updated.
        val playerKey = pKey + "-" + playerSort.value
        if (pr.error != null) {
            HuzaiToast.show("已打 $v 分，评论发布失败：${pr.error}")
        } else {
            val profile = HupuAccount.profile
            // A null or empty id from the server is replaced by a local id built from the current
            // time, so the merge always has an id to match on.
            val newId = pr.commentId.orEmpty().ifEmpty { "local-${System.currentTimeMillis()}" }
            val newComment = HupuScoreComment(
                commentId = newId,
                userId = profile?.euid.orEmpty(),
                userName = profile?.name ?: "我",
                userHead = profile?.avatar.orEmpty(),
                content = comment,
                score = v,
                date = "刚刚",
            )
            val existing = playerComments[playerKey]
            playerComments[playerKey] = if (existing != null) {
                existing.copy(
                    comments = mergeWithOptimistic(existing.comments, listOf(newComment)),
                    commentCount = maxOf(existing.commentCount, existing.commentCount + 1),
                )
            } else {
                // With no cached list, the new state holds just this comment with a count of 1.
                ScoreCommentState(listOf(newComment), 1L, 0L, false)
            }
            HuzaiToast.show("已打 $v 分，评论已发布")
            // Reloads the first page (cursor 0) with the sort currently selected.
            val fresh = repo.scoreComments(
                op.bizType, op.bizId, 0L, true, playerSort.value,
            )
            // If the reload fails, the optimistic state written above stays in place.
            if (fresh != null) {
                val current = playerComments[playerKey]
                playerComments[playerKey] = if (current != null) {
                    fresh.copy(
                        comments = mergeWithOptimistic(fresh.comments, listOf(newComment)),
                        commentCount = maxOf(fresh.commentCount, current.commentCount),
                    )
                } else {
                    fresh
                }
            }
        }
    } else {
        HuzaiToast.show("已打 $v 分")
    }

    scorePanelSubmitting.value = false

    // 刷新自己的打分详情
    repo.scoreSelf(op.bizType, op.bizId, true).also { detail ->
        if (detail != null) selfDetails[pKey] = detail
    }
}
