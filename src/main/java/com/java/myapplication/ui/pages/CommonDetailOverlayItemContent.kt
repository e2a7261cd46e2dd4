/*
 * Renders one hot-list row by index and binds the open callback to that row's own item.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.java.myapplication.data.HupuScoreItem

/** 热榜 [androidx.compose.foundation.lazy.items] 每行 content lambda。 */
@Composable
internal fun LazyItemScope.CommonDetailOverlayItemContent(
    items: List<HupuScoreItem>,
    index: Int,
    onOpenItem: (HupuScoreItem) -> Unit,
) {
    // The index must be below items.size, or the lookup throws.
    val item = items[index]
    // Keyed on both the callback and the item, so the wrapper lambda is rebuilt only when one of
    // them changes.
    val onOpen = remember(onOpenItem, item) { { onOpenItem(item) } }
    CommonItemRow(item = item, onOpen = onOpen)
}
