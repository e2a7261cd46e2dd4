/*
 * Handles a tap on a game: it closes the common panel, selects this game's id and, when no
 * schedule is cached for that id yet, sets loadingGame to it.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuMatchDay

internal class SelectGameAction(
    private val id: String,
    private val schedules: SnapshotStateMap<String, List<HupuMatchDay>>,
    private val commonOpen: MutableState<Boolean>,
    private val selectedGame: MutableState<String>,
    private val loadingGame: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Counts as a switch even for the already-selected game while the common panel is open, so
        // tapping it then just closes the panel.
        val switching = commonOpen.value || (selectedGame.value != id)
        if (switching) {
            commonOpen.value = false
            selectedGame.value = id
            if (!schedules.containsKey(id)) {
                loadingGame.value = id
            }
        }
    }
}
