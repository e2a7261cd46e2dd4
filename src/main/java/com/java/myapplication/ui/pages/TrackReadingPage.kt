/*
 * Watches scrolling to publish the page of the topmost visible reply into readingPageTop.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import com.java.myapplication.data.HupuReply
import kotlinx.coroutines.flow.distinctUntilChanged

/** Track which reply page the user is currently viewing. */
internal suspend fun trackReadingPage(
    entryDone: MutableState<Boolean>,
    listState: LazyListState,
    displayReplies: List<HupuReply>,
    readingPageTop: MutableState<Int>
) {
    // Does nothing until entryDone is true.
    if (!entryDone.value) return
    snapshotFlow {
        val visibleTop = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index >= 3 }
        // The first three list items come before the replies, so item 5 maps to reply 2; with no
        // reply visible it uses reply 0.
        val replyIdx = ((visibleTop?.index ?: 3) - 3).coerceAtLeast(0)
        // A missing reply gives page 0, which the collector ignores.
        displayReplies.getOrNull(replyIdx)?.page ?: 0
    }
        .distinctUntilChanged()
        .collect(ReadingPageCollector(readingPageTop))
}
