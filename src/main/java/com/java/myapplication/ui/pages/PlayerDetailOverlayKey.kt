package com.java.myapplication.ui.pages

// Maps a list index to the key of the item at that index.
class PlayerDetailOverlayKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must lie within items. Lazy lists reject duplicate keys, so keys must be
        // unique.
        return key(items[index])
    }
}
