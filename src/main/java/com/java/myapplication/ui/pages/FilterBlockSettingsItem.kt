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
        val item = items[index]
        // Keyed on both openUser and item so the row never keeps a callback for an older entry.
        val onOpenUser = remember(openUser, item) { OpenBlacklistUserAction(openUser, item) }
        // Reads the list at click time, so earlier removals are kept; minus drops only the first
        // equal entry.
        val onRemove = remember(item) { { entriesState.value = entriesState.value - item } }
        BlacklistRow(item, onOpenUser, onRemove)
    }
}
