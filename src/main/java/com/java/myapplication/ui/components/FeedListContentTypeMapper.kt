package com.java.myapplication.ui.components

import com.java.myapplication.data.HupuThread

/** Maps an item index to the content type of the item at that index. */
internal class FeedListContentTypeMapper(
    private val contentType: (Any) -> Any?,
    private val items: List<HupuThread>
) : (Int) -> Any? {
    /**
     * The function sees the item, not its index. An index outside items throws.
     */
    override fun invoke(i: Int): Any? =
        contentType(items[i])
}
