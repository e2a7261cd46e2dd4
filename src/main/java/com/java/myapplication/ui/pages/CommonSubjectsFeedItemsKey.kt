/*
 * Adapts an item-based key function to an index-based key for lazy items by reading the element
 * from the captured subject list.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCommonSubject

/** items 的 key lambda：按下标取元素后求 key。 */
internal class CommonSubjectsFeedItemsKey(
    private val key: (Any) -> Any,
    private val items: List<HupuCommonSubject>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
