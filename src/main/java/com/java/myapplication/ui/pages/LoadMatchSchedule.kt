/*
 * Refreshes a game's schedule and then the opened match's score tree, both with the cache
 * bypassed. Results go into schedules[game] and matchTrees[key], and openedMatch is repointed to
 * the fresh copy of the same match when found.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuMatch
import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreTree

/**
 * 刷新赛程，再刷新比赛详情的比分树（no 为空时跳过）。
 */
internal suspend fun loadMatchSchedule(
    repository: HupuRepository, game: String,
    schedules: SnapshotStateMap<String, List<HupuMatchDay>>,
    no: String?, match: HupuMatch,
    matchTrees: SnapshotStateMap<String, HupuScoreTree>,
    key: String, openedMatch: MutableState<HupuMatch?>,
) {
    // An empty fetch keeps the old schedule and openedMatch.
    repository.matchSchedule(game, forceRefresh = true).takeIf { it.isNotEmpty() }?.let { list -> schedules[game] = list
        // 按 matchId 找到对应比赛，更新 openedMatch 引用
        list.asSequence().flatMap { it.matches.asSequence() }.find { it.matchId == match.matchId }?.let { openedMatch.value = it }
    }
    no ?: return
    // Falls back to "lol_match" when the match has no score business type.
    val biz = match.scoreBizType ?: "lol_match"
    repository.scoreTree(biz, no, forceRefresh = true)?.let { matchTrees[key] = it }
}
