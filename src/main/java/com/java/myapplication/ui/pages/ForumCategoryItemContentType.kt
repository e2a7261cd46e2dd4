/*
 * Adapts a per-category content-type function to the index-based form a lazy list expects, finding
 * each category by its position.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCategory

class ForumCategoryItemContentType(
    private val contentType: (HupuCategory) -> Any?,
    private val items: List<HupuCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
