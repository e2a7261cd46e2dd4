package com.java.myapplication.ui.pages

internal class StickerPaneKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Key of the item at index p1; an index outside items throws.
     */
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
