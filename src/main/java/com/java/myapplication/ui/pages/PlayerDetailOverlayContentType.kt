package com.java.myapplication.ui.pages

// Maps a grid index to the content type of the item at that index.
class PlayerDetailOverlayContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, so the grid's item count must equal items.size.
        return contentType(items[index])
    }
}
