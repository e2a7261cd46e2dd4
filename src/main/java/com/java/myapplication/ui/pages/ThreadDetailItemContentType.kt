/*
 * Turns a per-item content-type function into an index-based lookup by applying it to
 * items[index].
 */
package com.java.myapplication.ui.pages

class ThreadDetailItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
