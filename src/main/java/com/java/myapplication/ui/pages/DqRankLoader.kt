package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.unit.Density
import com.java.myapplication.data.DqCompetition
import com.java.myapplication.data.DqDiskCache
import com.java.myapplication.data.DqRankApi
import com.java.myapplication.data.DqRankCache
import com.java.myapplication.data.DqRankParser
import com.java.myapplication.data.DqSection
import kotlinx.coroutines.CoroutineScope

/**
 * The overlay's load + apply: fetch the current tab by mode (standing, person or team
 * ranking), parse and apply it, or mark it failed when nothing could be parsed.
 */
internal suspend fun loadDqRank(
    rendered: SnapshotStateMap<String, DqSection>,
    tabKey: String, comp: DqCompetition, metric: String,
    failed: MutableState<Boolean>, loading: MutableState<Boolean>,
    mode: MutableIntState,
    density: Density, scope: CoroutineScope
) {
    failed.value = false
    loading.value = true
    rendered.remove(tabKey) // overlay open = fresh content
    // Mode 0 fetches the standing, 1 the person ranking, and any other value the team ranking.
    val html = when (mode.intValue) {
        0 -> DqRankApi.standing(comp.id)
        1 -> DqRankApi.personRanking(comp.id, metric)
        else -> DqRankApi.teamRanking(comp.id, metric)
    }
    // A null response yields an empty section, which the check below treats as failure.
    val section = html?.let {
        when (mode.intValue) {
            0 -> DqRankParser.parseStandingSection(it)
            1 -> DqSection(DqRankParser.parsePersonRanking(it))
            else -> DqSection(DqRankParser.parseTeamRanking(it))
        }
    } ?: DqSection()
    // On failure nothing is cached or written, and the tab stays removed from rendered.
    if (section.tables.isEmpty() && section.stages.isEmpty()) { failed.value = true; loading.value = false; return }
    // Raw HTML reaches disk only once it has parsed into content.
    html?.let { DqDiskCache.write(tabKey, it) }
    DqRankCache.put(tabKey, section)
    overlayWarmUp(density, scope, section) // start width warm-up before the tables enter the tree
    rendered[tabKey] = section
    loading.value = false
}
