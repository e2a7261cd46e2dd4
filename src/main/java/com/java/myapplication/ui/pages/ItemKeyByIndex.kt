/*
 * Gives the key of the item at an index; out-of-range indexes throw.
 */
package com.java.myapplication.ui.pages

internal class ItemKeyByIndex<T>(
    private val key: (T & Any).() -> Any,
    private val items: List<T & Any>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
