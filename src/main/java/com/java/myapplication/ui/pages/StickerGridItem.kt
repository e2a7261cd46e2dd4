/*
 * Renders one lazy-grid cell as a square, rounded sticker image. The cell looks up its sticker by
 * index and passes that sticker to the tap and long-press callbacks.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuSticker
import com.java.myapplication.ui.components.stickerImageModel

/**
 * 虎扑表情网格中的单个格子：点击与长按分别回调当前表情。
 */
private class StickerGridItem(
    private val items: List<HupuSticker>,
    private val onLongClick: (HupuSticker) -> Unit,
    private val onClick: (HupuSticker) -> Unit,
) {
    @Composable
    fun Content(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Throws IndexOutOfBoundsException if index is outside items, so the grid's item count
        // must match items.size.
        val sticker = items[index]
        val model = stickerImageModel(sticker.url)
        val gridItemModifier =
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
        // Remembered so each cell keeps the same interaction source across recompositions.
        val stickerInteractionSource = remember { MutableInteractionSource() }
        // Keyed on both the callback and the sticker, so the lambda is rebuilt only when either
        // one changes, and the old sticker is never reported after a cell is reused.
        val longClickLambda: () -> Unit =
            remember(onLongClick, sticker) { { onLongClick(sticker) } }
        val clickLambda: () -> Unit =
            remember(onClick, sticker) { { onClick(sticker) } }
        // With indication set to null, pressing the sticker draws no ripple or highlight.
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier =
                gridItemModifier.combinedClickable(
                    interactionSource = stickerInteractionSource,
                    indication = null,
                    onLongClick = longClickLambda,
                    onClick = clickLambda,
                ),
        )
    }
}
