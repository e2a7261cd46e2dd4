/*
 * Maps a list index to the content type of that item; out-of-range indexes throw.
 */
package com.java.myapplication.ui.pages

internal class SubCommentContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
