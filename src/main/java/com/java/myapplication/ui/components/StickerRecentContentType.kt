package com.java.myapplication.ui.components

import com.java.myapplication.data.HupuSticker

internal class StickerRecentContentType(
    private val container: (HupuSticker) -> Any?,
    private val items: List<HupuSticker>
) : (Int) -> Any? {
    /**
     * Resolves the index to its sticker, then asks container for its type.
     */
    override fun invoke(it: Int): Any? {
        return container(items[it])
    }
}
