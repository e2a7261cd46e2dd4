/*
 * Maps an index to the key of the thread at that index.
 */
package com.java.myapplication.ui.components

import com.java.myapplication.data.HupuThread

internal class FeedListKeyMapper(
    private val key: (Any) -> Any?,
    private val items: List<HupuThread>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? =
        key(items[i])
}
