/*
 * Renders one category chip per lazy-list index. The chip is marked selected when its cateId
 * matches the shared state, and a click toggles that state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.java.myapplication.data.HupuCategory
import com.java.myapplication.ui.components.Chip

class ForumCategoryItem(
    private val items: List<HupuCategory>,
    private val selectedCateState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // Because remember is keyed on the category, the same click action is reused across
        // recompositions until the category at this index changes.
        Chip(
            label = category.name,
            selected = selectedCateState.value == category.cateId,
            onClick = remember(category) { CategorySelectAction(category, selectedCateState) }
        )
    }
}
