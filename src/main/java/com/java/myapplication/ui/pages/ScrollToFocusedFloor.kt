/*
 * Scrolls to the sub-reply matching focusPid and briefly highlights it; if that reply isn't in the
 * filtered list yet, it requests another page instead.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuSubReply
import kotlinx.coroutines.delay

suspend fun scrollToFocusedFloor(
    focusPid: String,
    floorFilteredSubs: List<HupuSubReply>,
    data: com.java.myapplication.data.HupuFloorReplies?,
    loadingMore: Boolean,
    onLoadMore: (com.java.myapplication.data.HupuFloorReplies) -> Unit,
    listState: LazyListState,
    hlPid: MutableState<String>
) {
    if (focusPid.isBlank()) {
        return
    }
    val idx = floorFilteredSubs.indexOfFirst { it.pid == focusPid }
    if (idx < 0) {
        // 焦点楼层未加载：优先加载更多楼层
        val p = data ?: return
        // The reply is loaded but filtered out, so loading more would not help.
        val found = p.subReplies.any { it.pid == focusPid }
        if (found) {
            return
        }
        if (p.hasMore && !loadingMore) {
            delay(160)
            onLoadMore(p)
        }
        return
    }
    delay(300)
    // The list index is the sub index plus 2, so sub 0 scrolls to item 2; a failed scroll is
    // ignored.
    runCatching { listState.animateScrollToItem(index = idx + 2) }
    hlPid.value = focusPid
    delay(1200)
    // Clears the highlight only if no newer focus replaced it during the wait.
    if (hlPid.value == focusPid) {
        hlPid.value = ""
    }
}
