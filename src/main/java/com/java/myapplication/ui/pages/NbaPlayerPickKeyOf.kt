/*
 * Turns a row-based key function into an index-based one: index i yields key(items[i]), so indices
 * must lie within items.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.NbaPlayerRow

class NbaPlayerPickKeyOf(
    private val key: (NbaPlayerRow) -> Any,
    private val items: List<NbaPlayerRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
