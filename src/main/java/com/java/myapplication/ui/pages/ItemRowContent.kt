/*
 * Draws one team row for a lazy-list index. It shows name and count and marks the row selected
 * when item.id is in selectedIds.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class ItemRowContent(private val items: List<TeamFilterItem>, private val selectedIds: Set<String>, private val onToggle: (TeamFilterItem, String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on item, so an equal item (by data-class equality) reuses the same toggle.
        val onClick = remember(onToggle, item) { TeamItemToggle(onToggle, item) }
        FilterRow(item.name, item.count, item.id in selectedIds, onClick)
    }
}
