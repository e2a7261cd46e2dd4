package com.java.myapplication.ui.components

import com.java.myapplication.data.HupuSticker

internal class StickerRecentContentType(
    private val contentType: (HupuSticker) -> Any?,
    private val items: List<HupuSticker>
) : (Int) -> Any? {
    /**
     * Resolves the index to its sticker, then asks contentType for its type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
