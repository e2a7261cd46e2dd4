/*
 * Shows one attached image from a list of URIs as a 64 dp rounded thumbnail in a lazy list, picked
 * by its index. While the shared upload flag is set, every thumbnail gets a dimmed overlay with a
 * small spinner. A tappable glyph in the top-right corner passes that item's URI to the removal
 * callback.
 */
package com.java.myapplication.ui.pages

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// Thumbnail of an attached reply image with an upload overlay and a remove button.
class PlayerDetailOverlayImageItem(
    private val items: List<Uri>,
    private val replyImageUploading: Boolean,
    private val onRemoveReplyImage: (Uri) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the list lookup throws IndexOutOfBoundsException.
        val uri = items[index]
        // Box stacks its children in order, so the overlay and the remove glyph are drawn on top
        // of the image.
        Box(modifier = Modifier) {
            AsyncImage(
                model = uri,
                contentDescription = null,
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
            // The flag covers the whole list, not a single image, so all thumbnails show the
            // spinner together while it is true.
            if (replyImageUploading) {
                // It uses the same 64 dp size and 8 dp clip as the image, so the 0.38 alpha
                // dimming covers exactly the thumbnail.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color.Black.copy(alpha = 0.38f)),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                }
            }
            // A 9 dp corner radius on an 18 dp box makes a circle. The click lambda captures this
            // item's uri, so removal targets this image, not whatever sits at the index later.
            Text(
                text = "\u2715",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(18.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Color.Black.copy(alpha = 0.55f))
                    .clickable(onClick = { onRemoveReplyImage(uri) }),
                color = Color.White,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}
