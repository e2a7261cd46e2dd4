/*
 * Adapts an item-based contentType function to the index-based form that lazy items expects. It
 * does this by looking up the element in the captured list.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreItem

/** [androidx.compose.foundation.lazy.items] contentType lambda 对象实现。 */
internal class CommonDetailOverlayItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<HupuScoreItem>,
) : (Int) -> Any? {
    /**
     * An index outside the list throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
