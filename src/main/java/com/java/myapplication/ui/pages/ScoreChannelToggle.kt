/*
 * Toggles a game id in the score selection, holding it between 1 and 20 ids and saving only on
 * change.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPrefs

internal class ScoreChannelToggle(
    private val on: Boolean,
    private val id: String,
    private val all: List<Pair<String, String>>,
    private val selected: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        // Removing the only remaining id is refused.
        val next = if (on && selected.value.size == 1) selected.value
        else if (on) selected.value - id
        else if (selected.value.size < 20) selected.value + id
        else selected.value
        if (next != selected.value) {
            selected.value = next
            // Ids are saved in the order of all, and ids not in all are dropped.
            HupuPrefs.saveScoreGames(all.map { it.first }.filter { it in next })
        }
    }
}
