/*
 * Toggles a topic in the home selection, capped at 20 entries, and saves only on change.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuTopicInfo

internal class HomeChannelToggle(
    private val on: Boolean,
    private val topic: HupuTopicInfo,
    private val selected: MutableState<List<HupuTopicInfo>>,
) : () -> Unit {
    override fun invoke() {
        val next = if (on) selected.value.filterNot { it.url == topic.url }
        else if (selected.value.size < 20) selected.value + topic
        else selected.value
        // Comparing sizes detects a change: removing an absent url or adding past the cap leaves
        // the size the same, so nothing is saved.
        if (next.size != selected.value.size) {
            selected.value = next
            HupuPrefs.saveHomeTopics(next)
        }
    }
}
