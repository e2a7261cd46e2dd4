/*
 * Wraps a per-category content-type function so it can be called with a list index, looking up
 * items[index] first.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCategory

internal class TopicPickerCategoryContentType(
    private val contentType: (HupuCategory) -> Any?,
    private val items: List<HupuCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
