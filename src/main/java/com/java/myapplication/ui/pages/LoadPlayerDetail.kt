package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.HupuSelfDetail
import com.java.myapplication.data.ScoreCommentState

/**
 * 先加载球员自身数据，再按当前排序加载首页评论。
 */
internal suspend fun loadPlayerDetail(
    repository: HupuRepository,
    op: HupuScoreItem,
    selfDetails: SnapshotStateMap<String, HupuSelfDetail>,
    pKey: String,
    playerComments: SnapshotStateMap<String, ScoreCommentState>,
    playerLoading: MutableState<Boolean>,
    playerSort: MutableState<String>,
) {
    playerLoading.value = true
    // Self data and comments are stored separately. A null from either leaves its old entry
    // untouched.
    repository.scoreSelf(op.bizType, op.bizId, forceRefresh = true)?.let { selfDetails[pKey] = it }
    // The first page starts at cursor 0 and is cached per sort, e.g. pKey "p1" with sort "hot"
    // gives "p1-hot". The sort is read once, so the page is filed under the sort it was fetched
    // with.
    val sort = playerSort.value
    repository.scoreComments(op.bizType, op.bizId, cursor = 0L, forceRefresh = true, sort = sort)
        ?.let { playerComments["$pKey-$sort"] = it }
    playerLoading.value = false
}
