/*
 * Turns a grid index into a span by passing the span scope and the sticker at that index to span,
 * so span rules can be written per sticker.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.java.myapplication.data.Adoutu

internal class StickerGridItemSpan(
    private val span: (LazyGridItemSpanScope, Adoutu.Sticker) -> GridItemSpan,
    private val items: List<Adoutu.Sticker>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, items[index])
    }
}
