/*
 * Turns a lazy-list index into the key of the sort option at that index.
 */
package com.java.myapplication.ui.pages

internal class SearchSortKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(i: Int): Any? = key(items[i])
}
