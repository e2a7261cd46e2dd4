package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

/** 拉二级回复并写回缓存与 sheet（严格用传入的 parentId/sort，防竞态串排序/串父）。 */
suspend fun loadSubComments(
    repo: HupuRepository,
    op: HupuScoreItem,
    parentId: String,
    sort: String,
    subComments: SnapshotStateMap<String, ScoreCommentState>,
    ck: String,
    scoreSubSheetState: MutableState<SubCommentSheetData?>,
    subSheetSortState: MutableState<String>,
) {
    var scoreSubSheet by scoreSubSheetState
    val subSheetSort by subSheetSortState
    // Uses the passed parentId and sort rather than live sheet state, so a late reply still
    // matches the request that started it.
    val st = repo.scoreSubComments(op.bizType, op.bizId, parentId, sort, forceRefresh = true)
    if (st != null) {
        // The cache under ck is filled even if the sheet has since moved to another parent or
        // sort.
        subComments[ck] = st
        // 仅当 sheet 仍停留在同一 parent+同一 sort 时写回展示（切了就丢，别覆盖新 sheet）
        scoreSubSheet?.takeIf { it.parent?.commentId == parentId && subSheetSort == sort }
            ?.let { scoreSubSheet = it.copy(data = st) }
    }
}
