package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class StickerPaneSpanLookup(
    private val span: LazyGridItemSpanScope.(Any) -> GridItemSpan,
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        p1: LazyGridItemSpanScope,
        p2: Int
    ): GridItemSpan {
        // Runs span in the given grid scope for the item at p2; an index outside items throws.
        return span(p1, items[p2])
    }

}
