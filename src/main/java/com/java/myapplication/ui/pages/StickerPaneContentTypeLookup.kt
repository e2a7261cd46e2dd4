package com.java.myapplication.ui.pages

internal class StickerPaneContentTypeLookup(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) :
    (Int) -> Any {
    /**
     * Content type of the item at this index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }

}
