/*
 * Looks up the (name, count) pair at an index and passes it to contentType.
 */
package com.java.myapplication.ui.pages

private class CategoryContentType(private val contentType: (Pair<String, Int>) -> Any?, private val items: List<Pair<String, Int>>): (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
