/*
 * Maps a list index to the key function's result for that index's category.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCategory

internal class CateBarItemKey(private val key: (HupuCategory) -> Any, private val items: List<HupuCategory>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
