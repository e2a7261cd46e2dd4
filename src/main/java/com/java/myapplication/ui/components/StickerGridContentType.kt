package com.java.myapplication.ui.components

import com.java.myapplication.data.Adoutu

internal class StickerGridContentType(
    private val container: (Adoutu.Sticker) -> Any?,
    private val items: List<Adoutu.Sticker>
) : (Int) -> Any? {
    /**
     * Resolves the index to its sticker, then asks container for its type.
     */
    override fun invoke(it: Int): Any? {
        return container(items[it])
    }
}
