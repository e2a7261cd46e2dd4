/*
 * Returns the content type of the item at an index, which may be null.
 */
package com.java.myapplication.ui.pages

internal class ThreadReplyBoxContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
