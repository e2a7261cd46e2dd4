/*
 * Draws one category row for a lazy-list index. It reads the (name, count) pair and marks the row
 * selected when name is in selectedCategories.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class CategoryRowContent(private val items: List<Pair<String, Int>>, private val selectedCategories: Set<String>, private val onToggleCategory: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (name, count) = items[index]
        // Keyed on onToggleCategory and name, so the click object is rebuilt only when one of them
        // changes.
        val onClick = remember(onToggleCategory, name) { CategoryToggleAction(onToggleCategory, name) }
        FilterRow(name, count, name in selectedCategories, onClick)
    }
}
