package com.java.myapplication.ui.components

import com.java.myapplication.data.Adoutu

internal class StickerGridContentType(
    private val contentType: (Adoutu.Sticker) -> Any?,
    private val items: List<Adoutu.Sticker>
) : (Int) -> Any? {
    /**
     * Resolves the index to its sticker, then asks contentType for its type.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
