package com.java.myapplication.ui.pages

internal class StickerPaneContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) :
    (Int) -> Any {
    /**
     * Content type of the item at index p1; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any {
        return contentType(items[p1])
    }

}
