package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.ScoreCommentState

/**
 * 加载更多球员评论，与已有评论合并并按 commentId 去重。
 */
internal suspend fun loadMorePlayerComments(
    repository: HupuRepository,
    op: HupuScoreItem,
    cur: ScoreCommentState,
    playerComments: SnapshotStateMap<String, ScoreCommentState>,
    pKey: String,
    playerLoadingMore: MutableState<Boolean>,
    playerSort: MutableState<String>,
) {
    playerLoadingMore.value = true
    // The sort is read once, so a sort change during the request cannot file this page under it.
    val sort = playerSort.value
    // The next page continues from cur.cursor without forceRefresh.
    repository.scoreComments(op.bizType, op.bizId, cursor = cur.cursor, sort = sort)
        ?.let { extra ->
            val all = cur.comments.plus(extra.comments).distinctBy { it.commentId }
            // The cursor and other fields come from the new page.
            playerComments["$pKey-$sort"] = extra.copy(comments = all, hasMore = extra.hasMore)
        }
    playerLoadingMore.value = false
}
