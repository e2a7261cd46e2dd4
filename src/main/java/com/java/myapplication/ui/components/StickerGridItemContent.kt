/*
 * Turns a sticker list into a lazy grid item builder: for a grid index it draws that sticker's
 * cell, and picking the cell passes a new HupuSticker to onPick.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.java.myapplication.data.Adoutu
import com.java.myapplication.data.HupuSticker

internal class StickerGridItemContent(
    private val items: List<Adoutu.Sticker>,
    private val onPick: (HupuSticker) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val sticker = items[index]
        val url = sticker.url
        StickerSearchCell(
            url,
            remember(onPick, sticker) {
                {
                    // The lambda is remembered on onPick and sticker, so the cell gets the same
                    // click callback across recompositions until either one changes.
                    onPick(HupuSticker(sticker.url))
                }
            }
        )
    }
}
