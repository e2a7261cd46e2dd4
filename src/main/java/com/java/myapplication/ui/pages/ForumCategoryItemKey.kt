/*
 * Maps a lazy-list index to a key by applying the key function to the category at that position.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCategory

class ForumCategoryItemKey(
    private val key: (HupuCategory) -> Any,
    private val items: List<HupuCategory>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
