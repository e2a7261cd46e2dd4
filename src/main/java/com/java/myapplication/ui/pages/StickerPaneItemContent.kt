/*
 * Draws one sticker grid cell: the sticker at the given index is shown as a square, rounded image
 * loaded from its URL, and a tap or long-press calls the matching callback with that sticker.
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
 * The list and callbacks are fixed at construction, so changing them means a new instance.
 */
internal class StickerPaneItemContent(
    private val items: List<HupuSticker>,
    private val onLongClick: (HupuSticker) -> Unit,
    private val onClick: (HupuSticker) -> Unit
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // index must be a valid index into items, or this throws.
        val sticker = items[index]
        // aspectRatio(1f) makes height equal the filled width; indication = null removes press
        // feedback, and the click lambdas are remembered per callback and sticker so they are
        // rebuilt only when either changes.
        AsyncImage(
            model = stickerImageModel(sticker.url),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .combinedClickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onLongClick = remember(onLongClick, sticker) { { onLongClick(sticker) } },
                    onClick = remember(onClick, sticker) { { onClick(sticker) } }
                )
        )
    }
}
