/*
 * Draws one recently used sticker as a rounded, faintly tinted square of size recentCell in a lazy
 * list. Clicking it records the sticker's url through HupuPrefs and then passes the sticker to
 * onPick.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuSticker

internal class StickerRecentItemContent(
    private val items: List<HupuSticker>,
    private val recentCell: Dp,
    private val onPick: (HupuSticker) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val sticker = items[index]
        // 点击时先记入最近使用，再回调选中
        val onClick = remember(sticker, onPick) {
            {
                // The url is recorded before onPick runs, so the push has already been made when
                // the caller's callback runs.
                HupuPrefs.pushStickerRecent(sticker.url)
                onPick(sticker)
            }
        }
        // The Box and the image both clip to the same 8.dp corner, so the onSurface tint at 5%
        // alpha and the image share rounded edges.
        Box(
            modifier = Modifier
                .size(recentCell)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f)
                )
                .clickable(onClick = onClick),
            contentAlignment = Alignment.TopStart
        ) {
            // A null contentDescription marks the image as decorative for accessibility services.
            AsyncImage(
                model = stickerImageModel(sticker.url),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
            )
        }
    }
}
