/*
 * Adapts an item-based key function to the index-based key that lazy items expects, reading the
 * element from the captured list.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreItem

/** items 的 key lambda：按下标取元素后求 key。 */
internal class CommonDetailOverlayItemsKey(
    private val key: (Any) -> Any,
    private val items: List<HupuScoreItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
