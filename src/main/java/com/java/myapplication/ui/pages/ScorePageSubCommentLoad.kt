/*
 * Loads one page of replies for a comment in the sub-comment sheet and merges them into that
 * comment's GrandExpandState in grandMap. The stored cursor decides between a first-page and a
 * next-page request.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.GrandExpandState
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.flattenWithDescendants

/**
 * 二级评论弹窗 — 加载/分页该评论下的回复。
 * 按 sub.commentId 存入 grandMap。
 */
internal suspend fun loadSubCommentsForSheet(
    sub: HupuScoreComment,
    repo: HupuRepository,
    op: HupuScoreItem,
    scoreSubSheet: MutableState<SubCommentSheetData?>,
) {
    val key = sub.commentId
    val cur = scoreSubSheet.value?.grandMap?.get(key) ?: GrandExpandState()
    // A positive cursor means an earlier page was already loaded.
    val r = if (cur.cursor > 0) {
        repo.scoreSubCommentsMore(op.bizType, op.bizId, key, "latest", cur.cursor)
    } else {
        repo.scoreSubComments(op.bizType, op.bizId, key, "latest")
    }
    // If the sheet was closed during the request, the result is dropped.
    val sheet = scoreSubSheet.value ?: return
    // 请求期间弹窗状态可能已变化，按最新的 grandMap 合并
    val latest = sheet.grandMap[key] ?: GrandExpandState()
    scoreSubSheet.value = sheet.copy(
        grandMap = sheet.grandMap + (key to if (r != null) {
            // Replies are flattened with their descendants, and distinctBy keeps the first copy of
            // each id, so entries already shown stay in place.
            val merged = (latest.comments + r.comments.flatMap { flattenWithDescendants(it) }).distinctBy { it.commentId }
            // atEnd is true only when no new ids arrived and the server reports no more pages, for
            // example 10 comments before and 10 after with hasMore false.
            latest.copy(comments = merged, cursor = r.cursor, hasMore = r.hasMore, loading = false,
                atEnd = merged.size == latest.comments.size && !r.hasMore)
        } else {
            // On failure the cursor is kept, so a retry asks for the same page.
            latest.copy(loading = false)
        })
    )
}
