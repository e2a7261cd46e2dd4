/*
 * Renders one selectable channel row in a lazy list as a check row followed by a hairline, and
 * clicking it toggles the row's tag in a shared selection set. Removing a tag leaves the order of
 * the other tags as it was, but adding one rebuilds the set in the order of the full list.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class ScoreChannelStepItem(
    private val items: List<Pair<String, String>>,
    private val all: List<Pair<String, String>>,
    private val selected: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (tag, label) = items[index]
        val isSel = tag in selected.value
        // The click lambda is remembered only until the selection state, tag or full list changes,
        // and is then rebuilt.
        val onClick: () -> Unit = remember(isSel, tag, all) {
            {
                if (isSel) {
                    selected.value = selected.value - tag
                } else {
                    // Example: with all a, b, c and selection {c}, adding b gives {b, c}; selected
                    // tags absent from all are dropped.
                    val tmp = selected.value + tag
                    // keep the selection in the order of the full channel list
                    selected.value = all.map { it.first }.filter { it in tmp }.toSet()
                }
            }
        }
        CheckRow(label, null, isSel, onClick = onClick)
        Hairline()
    }
}
