/*
 * Turns an item key function into an index-based one by reading items first.
 */
package com.java.myapplication.ui.pages

private class LazyItemsKeyB(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
