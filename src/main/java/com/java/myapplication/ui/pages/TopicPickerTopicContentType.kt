/*
 * Wraps a per-topic content-type function so it can be called with a list index, looking up
 * items[index] first.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

internal class TopicPickerTopicContentType(
    private val contentType: (HupuTopicInfo) -> Any?,
    private val items: List<HupuTopicInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
