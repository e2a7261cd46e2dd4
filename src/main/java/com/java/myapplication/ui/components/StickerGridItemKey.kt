/*
 * Turns a grid index into an item key by applying key to the sticker there.
 */
package com.java.myapplication.ui.components

import com.java.myapplication.data.Adoutu

internal class StickerGridItemKey(
    private val key: (Adoutu.Sticker) -> Any,
    private val items: List<Adoutu.Sticker>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
