/*
 * Renders the row for the entry at a given index, building remembered open and remove actions for
 * it and passing both with the entry to BlacklistRow.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.java.myapplication.data.HupuBlacklistEntry

class FilterBlockSettingsItem(
    private val items: List<HupuBlacklistEntry>,
    private val openUser: (HupuBlacklistEntry) -> Unit,
    private val entriesState: MutableState<List<HupuBlacklistEntry>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items' size, or the lookup throws.
        val item = items[index]
        // Keyed on both callback and entry, so either changing rebuilds the action.
        val onOpenUser = remember(openUser, item) { OpenBlacklistUserAction(openUser, item) }
        // Removes the entry from storage and reloads the list from it.
        val onRemove = remember(item) { RemoveBlacklistEntryAction(item, entriesState) }
        BlacklistRow(item, onOpenUser, onRemove)
    }
}
