/*
 * Maps a list index to the key computed for the item there.
 */
package com.java.myapplication.ui.pages

internal class NbaPlayByPlayKeyAt(private val key: Function1<Any, Any>, private val items: List<Any>) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
