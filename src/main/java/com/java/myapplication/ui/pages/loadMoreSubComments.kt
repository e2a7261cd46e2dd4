/*
 * Fetches the next page of replies to one parent comment, starting from the cursor of the state
 * already held. It merges that page into the shared cache under ck. The open sheet is updated only
 * if it still shows the same parent and sort as the request, so a late reply can't overwrite a
 * sheet that has moved on.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

internal suspend fun loadMoreSubComments(
    repo: HupuRepository,
    op: HupuScoreItem,
    pid: String,
    reqSort: String,
    cur: ScoreCommentState,
    subComments: SnapshotStateMap<String, ScoreCommentState>,
    ck: String,
    subSheetLoadingMore: MutableState<Boolean>,
    scoreSubSheet: MutableState<SubCommentSheetData?>,
    subSheetSort: MutableState<String>,
) {
    subSheetLoadingMore.value = true
    val more = repo.scoreSubCommentsMore(op.bizType, op.bizId, pid, reqSort, cur.cursor)
    // Nothing is merged when the fetch returns null or the sheet was closed while waiting.
    if (more != null && scoreSubSheet.value != null) {
        // Older comments stay first, and distinctBy keeps the first copy of any commentId repeated
        // across pages: ids [1,2] plus [2,3] give [1,2,3].
        val merged = (cur.comments + more.comments).distinctBy { it.commentId }
        val next = more.copy(comments = merged, hasMore = more.hasMore)
        subComments[ck] = next
        val sheet = scoreSubSheet.value
        if (sheet != null && sheet.parent?.commentId == pid && subSheetSort.value == reqSort) {
            val latest = scoreSubSheet.value
            scoreSubSheet.value = latest?.copy(data = next)
        }
    }
    // Cleared whether or not a page came back, so another load-more can start.
    subSheetLoadingMore.value = false
}
