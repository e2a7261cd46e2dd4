/*
 * Adapts a per-item content-type lambda into an index-based lookup over items.
 */
package com.java.myapplication.ui.pages

internal class ScoreChannelContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
