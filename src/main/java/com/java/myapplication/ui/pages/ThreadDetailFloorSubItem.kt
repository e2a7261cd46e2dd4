/*
 * Renders one sub-reply row chosen by index. It works out the row's highlighted and liked flags,
 * binds each callback to that reply, and passes everything to SubReplyRow.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.java.myapplication.data.HupuSubReply

@Composable
fun LazyItemScope.ThreadDetailFloorSubItem(
    index: Int,
    items: List<HupuSubReply>,
    subLightState: Map<String, Boolean>,
    onOpenSub: (HupuSubReply?) -> Unit,
    onImageClick: (String?, String?) -> Unit,
    onOpenUser: (String?) -> Unit,
    onQuoteReply: (String?, String?) -> Unit,
    onLightSub: (String?, String?) -> Unit,
    hlPid: MutableState<String>,
) {
    val item = items[index]
    // Reading hlPid during composition makes this row recompose when the highlight moves.
    val isHighlighted = hlPid.value == item.pid
    val isLight = subLightState[item.pid] == true
    // These are keyed on the callback and the item, so each bound lambda is rebuilt only when
    // either of them changes.
    val openSub = remember(onOpenSub, item) { { onOpenSub(item) } }
    // A missing author sends an empty string instead of null.
    val quoteReply = remember(onQuoteReply, item) { { onQuoteReply(item.pid, item.author?.name ?: "") } }
    val lightSub = remember(onLightSub, item) { { onLightSub(item.pid, item.author?.puid ?: "") } }

    SubReplyRow(
        sub = item,
        onOpenSub = openSub,
        onImageClick = onImageClick,
        onOpenUser = onOpenUser,
        onQuoteReply = quoteReply,
        onLightSub = lightSub,
        isLiked = isLight,
        isHighlighted = isHighlighted,
    )
}
