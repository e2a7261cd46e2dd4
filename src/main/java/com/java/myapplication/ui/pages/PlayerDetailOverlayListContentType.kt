package com.java.myapplication.ui.pages

// Maps a list index to the content type of the item at that index.
class PlayerDetailOverlayListContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, so the list's item count must equal items.size.
        return contentType(items[index])
    }
}
