/*
 * Turns a per-entry key function into an index-based one by applying it to items[index].
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuHistoryEntry

class HistoryPageItemKeys(
    private val key: Function1<HupuHistoryEntry, Any>,
    private val items: List<HupuHistoryEntry>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
