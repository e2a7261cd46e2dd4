/*
 * Scrolls the list to a target reply and highlights it briefly. If that reply is not displayed, it
 * scrolls to the reply's parent and opens the parent's nested replies. Nothing happens until
 * entryDone is set. highlightPid and floorStack are shared page state that other callers can
 * change during the delays.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuThreadDetail
import kotlinx.coroutines.delay

/**
 * 聚焦到某条评论：在当前列表里找到则滚过去并短暂高亮。
 * 找不到时用 parentPid（没有则取目标评论的 quotePid）定位父评论，
 * 滚到它并弹出其楼中楼；两层 pid 都没找到则啥也不做。
 */
 internal suspend fun focusReplyScroll(
    focusPid: String,
    displayReplies: List<HupuReply>,
    d: HupuThreadDetail,
    focusParentPid: String,
    onOpenFloor: (HupuReply) -> Unit,
    entryDone: MutableState<Boolean>,
    listState: LazyListState,
    highlightPid: MutableState<String>,
    floorStack: MutableState<List<HupuReply>>,
    ) {
        if (focusPid.isBlank() || !entryDone.value) return
        val idx = displayReplies.indexOfFirst { it.pid == focusPid }
        if (idx >= 0) {
            delay(340)
            // The list index is offset by three, so idx 0 scrolls to item 3. A failed scroll is
            // swallowed and the highlight is still applied.
            runCatching { listState.animateScrollToItem(2 + 1 + idx) }
            highlightPid.value = focusPid
            delay(1200)
            // Clears the highlight only if no other reply claimed it during the 1200 ms wait.
            if (highlightPid.value == focusPid) highlightPid.value = ""
        } else {
            // 优先用传入的 parentPid；没传就用目标评论的 quotePid
            val targetReply = d.replies.firstOrNull { it.pid == focusPid }
            val parentPid = focusParentPid.ifBlank { targetReply?.quotePid ?: "" }
            if (parentPid.isBlank()) return
            val pidx = displayReplies.indexOfFirst { it.pid == parentPid }
            if (pidx < 0) return
            val parentReply = displayReplies[pidx]
            delay(340)
            runCatching { listState.animateScrollToItem(2 + 1 + pidx) }
            // An already open nested-reply stack is left untouched.
            if (floorStack.value.isEmpty()) {
                floorStack.value = listOf(parentReply)
                onOpenFloor(parentReply)
            }
        }
    }
