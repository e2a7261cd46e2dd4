package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.data.HupuRepository

/** 比分页：重新拉取当前选中比赛的赛程；非空时写入缓存并递增刷新版本。 */
suspend fun loadSchedules(
    repo: HupuRepository,
    schedules: SnapshotStateMap<String, List<HupuMatchDay>>,
    selectedGameState: MutableState<String>,
    loadingGameState: MutableState<String?>,
    refreshVersionState: MutableIntState,
) {
    val selectedGame by selectedGameState
    var loadingGame by loadingGameState
    var refreshVersion by refreshVersionState
    // The game is read once, so a selection change during the fetch neither files this schedule
    // under the new game nor leaves this game's mark behind.
    val game = selectedGame
    // Marks this game as loading; the check after the await clears the mark only if no other game
    // has taken it over.
    loadingGame = game
    val list = repo.matchSchedule(game, true)
    // An empty result leaves both the cached schedule and the refresh version unchanged.
    if (list.isNotEmpty()) {
        schedules[game] = list
        refreshVersion++
    }
    // 加载期间切换了比赛时，不清掉新比赛的加载标记
    if (loadingGame == game) loadingGame = null
}
