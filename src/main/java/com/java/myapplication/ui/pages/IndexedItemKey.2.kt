package com.java.myapplication.ui.pages

private class IndexedItemKey<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The index must be within items, and the key gets both the position and the item.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
