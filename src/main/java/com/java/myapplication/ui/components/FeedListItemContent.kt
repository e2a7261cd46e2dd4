/*
 * Renders one feed row per index, using a big card only when big cards are enabled and the
 * thread's cover normalizes to a non-null value.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuThread

/** Item content for the feed list: renders the thread at index `i`. */
internal class FeedListItemContent(
    private val items: List<HupuThread>,
    private val useBigCards: Boolean,
    private val onOpenThread: ((HupuThread) -> Unit)?
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val t = items[i]
        val isBig = useBigCards && normalizeCover(t.cover) != null
        // A missing callback becomes a no-op click handler.
        FeedItem(t, bigCard = isBig, onClick = onOpenThread ?: {})
    }
}
