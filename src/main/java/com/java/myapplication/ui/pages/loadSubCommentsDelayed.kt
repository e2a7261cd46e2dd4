/*
 * Waits 120 ms and then loads the first page of replies for the given parent comment and sort. The
 * page is always cached under ck when one comes back, but it reaches the sheet only if the sheet
 * still matches.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

import kotlinx.coroutines.delay

internal suspend fun loadSubCommentsDelayed(
    repo: HupuRepository,
    op: HupuScoreItem,
    parent: HupuScoreComment,
    sort0: String,
    subComments: SnapshotStateMap<String, ScoreCommentState>,
    ck: String,
    scoreSubSheet: MutableState<SubCommentSheetData?>,
    subSheetSort: MutableState<String>,
    subSheetLoading: MutableState<Boolean>,
) {
    // delay is cancellable, so cancelling the calling coroutine within these 120 ms skips the
    // request entirely.
    delay(120)
    val state = repo.scoreSubComments(op.bizType, op.bizId, parent.commentId, sort0)
    if (state != null) {
        subComments[ck] = state
    }
    val sheet = scoreSubSheet.value
    // A reply for sort A that arrives after the sheet switched to sort B is cached but not shown,
    // and the loading flag stays set.
    if (sheet != null && sheet.parent?.commentId == parent.commentId && subSheetSort.value == sort0) {
        val latest = scoreSubSheet.value
        scoreSubSheet.value = latest?.copy(data = subComments[ck])
        subSheetLoading.value = false
    }
}
