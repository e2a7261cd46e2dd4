package com.java.myapplication.ui.pages

class ItemsKeyByIndex(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * p1 must be a valid index into items, or this throws.
     */
    override fun invoke(p1: Int): Any {
        val item: Any = items[p1]
        return key(item)
    }
}
