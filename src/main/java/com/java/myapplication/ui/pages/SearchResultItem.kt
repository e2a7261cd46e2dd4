/*
 * Renders one search-result row, chosen by its index, inside a lazy list.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuSearchItem

internal class SearchResultItem(
    private val items: List<*>,
    private val onOpen: (HupuSearchItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the element at i is not a HupuSearchItem.
        SearchItemRow(items[i] as HupuSearchItem, onOpen)
    }
}
