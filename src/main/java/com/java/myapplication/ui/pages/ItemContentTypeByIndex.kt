/*
 * Applies contentType to the item at an index; an out-of-range index throws.
 */
package com.java.myapplication.ui.pages

internal class ItemContentTypeByIndex<T>(
    private val contentType: (T & Any).() -> Any?,
    private val items: List<T & Any>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
