/*
 * Turns an index into a key by applying key to that pair.
 */
package com.java.myapplication.ui.pages

private class CategoryKey(private val key: (Pair<String, Int>) -> Any?, private val items: List<Pair<String, Int>>): (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
