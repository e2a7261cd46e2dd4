/*
 * Renders one cell of a lazy grid of stickers. The entry at the grid's index supplies a token (its
 * key) and an image model (its value). The image is clipped to a 38dp rounded square, and its
 * click action is built from that token and the shared reply text state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

class RecentStickerItemContent(
    private val items: List<Map.Entry<String, String>>,
    private val replyText: MutableState<String>
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this lookup throws.
        val entry = items[index]
        val token = entry.key
        val imageModel = entry.value
        val modifier = Modifier
            .size(38.dp)
            .clip(RoundedCornerShape(6.dp))

        // The click action is kept across recompositions for the same entry key
        val onClick = remember(token) {
            ReplyTokenInsertAction(token, replyText)
        }

        // The token also serves as the image's content description.
        AsyncImage(
            model = imageModel,
            contentDescription = token,
            modifier = modifier.clickable(
                onClick = onClick
            )
        )
    }
}
