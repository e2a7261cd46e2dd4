/*
 * After a 120 ms pause, fetches the first page of replies only if ck has no cached entry. It then
 * copies whatever is cached into the sub-comment sheet when that sheet still shows the same parent
 * and sort.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

import kotlinx.coroutines.delay

internal suspend fun loadSubCommentsIfMissing(
    subComments: SnapshotStateMap<String, ScoreCommentState>,
    ck: String,
    repo: HupuRepository,
    op: HupuScoreItem,
    pid: String,
    sort: String,
    scoreSubSheet: MutableState<SubCommentSheetData?>,
    subSheetSort: MutableState<String>,
    subSheetLoading: MutableState<Boolean>,
) {
    delay(120)
    // Checked after the delay, so an entry stored under ck during those 120 ms means no request is
    // made.
    if (subComments[ck] == null) {
        val state = repo.scoreSubComments(op.bizType, op.bizId, pid, sort)
        if (state != null) {
            subComments[ck] = state
        }
    }
    val sheet = scoreSubSheet.value
    if (sheet != null && sheet.parent?.commentId == pid && subSheetSort.value == sort) {
        val latest = scoreSubSheet.value
        // data can be null here if the fetch failed and nothing was cached; the loading flag is
        // cleared anyway.
        scoreSubSheet.value = latest?.copy(data = subComments[ck])
        subSheetLoading.value = false
    }
}
