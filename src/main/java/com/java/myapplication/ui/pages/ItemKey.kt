/*
 * Turns a per-item key function into an index lookup over a fixed list.
 */
package com.java.myapplication.ui.pages

private class ItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
