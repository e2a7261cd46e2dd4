/*
 * Shows one entry of a string map as a 38 dp tappable grid image, loading the entry's value as the
 * image and using its key as the content description. A tap appends the key to the given reply
 * text and passes the result to the callback.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

// Grid cell showing one image entry; tapping it appends the entry's key to the reply text.
class PlayerDetailOverlayItem(
    private val items: List<Map.Entry<String, String>>,
    private val onReplyTextChange: (String) -> Unit,
    private val replyText: String,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val entry = items[index]
        val key = entry.key
        val value = entry.value
        // The tap joins the key to the replyText captured at composition. For example, "hi" plus
        // key ":a:" sends "hi:a:", so the caller must pass the current text.
        AsyncImage(
            model = value,
            contentDescription = key,
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(6.dp))
                .clickable(onClick = { onReplyTextChange(replyText + key) }),
        )
    }
}
