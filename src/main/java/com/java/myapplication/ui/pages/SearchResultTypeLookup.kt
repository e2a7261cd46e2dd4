/*
 * Turns a lazy-list index into the content type of the result item at that index.
 */
package com.java.myapplication.ui.pages

internal class SearchResultTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(i: Int): Any? = contentType(items[i])
}
