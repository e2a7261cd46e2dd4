/*
 * Fetches the first page of a player's score comments and caches it under curKey. With no earlier
 * state it stores the page as-is; otherwise it merges the page into the loaded pages. A null
 * result writes nothing, so earlier state stays shown.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

suspend fun loadPlayerComments(
    repo: HupuRepository,
    op: HupuScoreItem,
    prev: ScoreCommentState?,
    playerComments: SnapshotStateMap<String, ScoreCommentState>,
    curKey: String,
    playerSortState: MutableState<String>,
) {
    val playerSort by playerSortState
    // 首次拉取与合并刷新都按当前 playerSort 排序。
    val st = repo.scoreComments(op.bizType, op.bizId, 0L, true, playerSort)
    if (st != null) {
        if (prev == null) {
            playerComments[curKey] = st
        } else { // 合并：用首页刷新到的新数据覆盖本地已有的楼，并把新出现的楼追加到末尾。
            val fresh = st.comments.associateBy { it.commentId }
            // Keeps prev's order and length: prev ids [a,b,c] with fresh [b',d] give [a,b',c],
            // then d is appended.
            val merged = prev.comments.map { fresh[it.commentId] ?: it }
            val have = prev.comments.map { it.commentId }.toSet()
            playerComments[curKey] = prev.copy(
                comments = merged + st.comments.filter { it.commentId !in have },
                commentCount = maxOf(prev.commentCount, st.commentCount),
            )
        }
    }
}
