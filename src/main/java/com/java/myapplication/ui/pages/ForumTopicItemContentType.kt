/*
 * Adapts a per-topic content-type function to the index-based form a lazy list expects, finding
 * each topic by its position.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

class ForumTopicItemContentType(
    private val contentType: (HupuTopicInfo) -> Any?,
    private val items: List<HupuTopicInfo>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
