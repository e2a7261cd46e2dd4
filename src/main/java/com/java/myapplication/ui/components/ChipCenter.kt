package com.java.myapplication.ui.components

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import kotlin.math.abs

/**
 * Damping ratio 1 is critical damping, so the scroll settles on center without overshooting past
 * it.
 */
private val CenterSpring: SpringSpec<Float> = spring(dampingRatio = 1f, stiffness = 500f)

/**
 * Animate this list state so that the item at `index` ends up at the viewport center.
 *
 * Two-path strategy:
 *  - Item already laid out: center it directly
 *    by `animateScrollBy`, no abrupt scrollToItem jump first.
 *  - Item not laid out yet: use `animateScrollToItem` to bring it into the
 *    visible range, wait one frame, then recompute the centering delta and
 *    animate.
 */
suspend fun LazyListState.animateChipCenterTo(index: Int) {
    if (index < 0) return
    val direct = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
    if (direct != null) {
        // Example: a viewport from 0 to 400 has its center at 200. An item at offset 300 with size
        // 60 has its center at 330, so the list scrolls forward by 130.
        val vpCenter = (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset) / 2f
        val itemCenter = direct.offset + direct.size / 2f
        val delta = itemCenter - vpCenter
        // Deltas of a pixel or less are skipped so no animation starts for them.
        if (abs(delta) > 1f) animateScrollBy(delta, CenterSpring)
        return
    }
    animateScrollToItem(index)
    // Waits one frame so layoutInfo reflects the position after the jump.
    withFrameNanos { }
    // If the item is still not visible, give up without scrolling.
    val target = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index } ?: return
    val vpCenter = (layoutInfo.viewportEndOffset - layoutInfo.viewportStartOffset) / 2f
    val itemCenter = target.offset + target.size / 2f
    val delta = itemCenter - vpCenter
    if (abs(delta) > 1f) animateScrollBy(delta, CenterSpring)
}
