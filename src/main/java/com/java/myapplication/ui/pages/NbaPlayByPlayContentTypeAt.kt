/*
 * Maps a list index to the content type computed for the item there.
 */
package com.java.myapplication.ui.pages

internal class NbaPlayByPlayContentTypeAt(private val contentType: Function1<Any, Any?>, private val items: List<Any>) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
