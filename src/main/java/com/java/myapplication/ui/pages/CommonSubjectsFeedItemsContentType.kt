/*
 * Adapts an item-based contentType function to the index-based form that lazy items expects,
 * reading from the captured subject list.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCommonSubject

/** [androidx.compose.foundation.lazy.items] contentType lambda 对象实现。 */
internal class CommonSubjectsFeedItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<HupuCommonSubject>,
) : (Int) -> Any? {
    /**
     * An index outside the list throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
