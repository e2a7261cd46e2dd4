/*
 * Gives a null content type for every index that lies within items.
 */
package com.java.myapplication.ui.pages

private class IndexedItemContentType<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
