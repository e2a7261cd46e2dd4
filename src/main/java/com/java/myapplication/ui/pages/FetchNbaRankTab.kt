/*
 * Loads one ranking tab into rendered under tabKey, choosing the repository call from the state
 * values and setting loading and failed around it.
 */
package com.java.myapplication.ui.pages

/** 单 tab 抓取。 */
internal suspend fun fetchNbaRankTab(
    repo: com.java.myapplication.data.HupuRepository,
    rendered: androidx.compose.runtime.snapshots.SnapshotStateMap<String, List<com.java.myapplication.data.NbaRankTable>>,
    tabKey: String,
    failed: androidx.compose.runtime.MutableState<Boolean>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    mode: androidx.compose.runtime.MutableIntState,
    standKey: androidx.compose.runtime.MutableState<String>,
    rankKey: androidx.compose.runtime.MutableState<String>,
    metric: androidx.compose.runtime.MutableState<String>,
) {
    failed.value = false
    loading.value = true
        // Mode 0 means standings, by division only when standKey is "division"; otherwise
        // "players" selects player stats for metric, and anything else team stats.
        val loaded: List<com.java.myapplication.data.NbaRankTable> = if (mode.intValue == 0) {
            repo.nbaStandings(standKey.value == "division")
        } else if (rankKey.value == "players") {
            listOfNotNull(repo.nbaPlayerStats(metric.value))
        } else {
            listOfNotNull(repo.nbaTeamStats())
        }
        rendered[tabKey] = loaded
        loading.value = false
        // A null stat table becomes an empty list, which is still stored but marked failed.
        if (loaded.isEmpty()) failed.value = true
}
