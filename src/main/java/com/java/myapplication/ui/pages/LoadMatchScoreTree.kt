/*
 * Refetches the score tree for one match number with the cache bypassed and stores it in
 * matchTrees under key. detailLoading is true while the request runs.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuMatch
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreTree

/**
 * 强制刷新比赛的比分树。
 * scoreBizType 为空时用默认 "lol_match"。
 */
internal suspend fun loadMatchScoreTree(
    repository: HupuRepository,
    match: HupuMatch, no: String,
    matchTrees: SnapshotStateMap<String, HupuScoreTree>,
    key: String,
    detailLoading: MutableState<Boolean>,
) {
    detailLoading.value = true
    val biz = match.scoreBizType ?: "lol_match"
    // A null result keeps the tree already stored under key.
    repository.scoreTree(biz, no, forceRefresh = true)?.let { matchTrees[key] = it }
    detailLoading.value = false
}
