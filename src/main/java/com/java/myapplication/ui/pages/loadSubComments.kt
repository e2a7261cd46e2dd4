/*
 * Fetches the first page of replies to a parent comment under the requested sort and caches it
 * under ck. It shows that page in the sub-comment sheet only when the sheet still has the same
 * parent and sort.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

internal suspend fun loadSubComments(
    repo: HupuRepository,
    op: HupuScoreItem,
    pid: String,
    reqSort: String,
    subComments: SnapshotStateMap<String, ScoreCommentState>,
    ck: String,
    scoreSubSheet: MutableState<SubCommentSheetData?>,
    subSheetSort: MutableState<String>,
    subSheetLoading: MutableState<Boolean>,
) {
    val state = repo.scoreSubComments(op.bizType, op.bizId, pid, reqSort)
    if (state != null) {
        // On a null result any earlier entry for ck stays, and that older entry is what the sheet
        // gets below.
        subComments[ck] = state
    }
    val sheet = scoreSubSheet.value
    // If the sheet now shows another parent or sort, neither its data nor its loading flag is
    // touched here.
    if (sheet != null && sheet.parent?.commentId == pid && subSheetSort.value == reqSort) {
        val latest = scoreSubSheet.value
        scoreSubSheet.value = latest?.copy(data = subComments[ck])
        subSheetLoading.value = false
    }
}
