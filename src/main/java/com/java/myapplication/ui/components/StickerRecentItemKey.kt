/*
 * Turns a list index into a key by applying key to the recent sticker there.
 */
package com.java.myapplication.ui.components

import com.java.myapplication.data.HupuSticker

internal class StickerRecentItemKey(
    private val key: (HupuSticker) -> Any,
    private val items: List<HupuSticker>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
