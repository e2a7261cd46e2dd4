/*
 * Adapts a per-item key lambda into an index-based key lookup over items.
 */
package com.java.myapplication.ui.pages

internal class ScoreChannelItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
