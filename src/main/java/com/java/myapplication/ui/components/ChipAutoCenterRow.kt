package com.java.myapplication.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.dp

/**
 * One-shot auto-center for a horizontal scrollable chip row. [ChipAutoCenterRow] scrolls the
 * selected chip into the viewport exactly once — on screen entry and whenever [selectedIndex]
 * changes. Afterwards the row scrolls only under its own `horizontalScroll`, so the user can still
 * drag freely and browse the whole list.
 */
class ChipAutoCenter {
    val scroll = ScrollState(0)
    var viewport by mutableIntStateOf(0)

    private val slotLeft = HashMap<Int, Int>()
    private val slotWidth = HashMap<Int, Int>()

    /** Called by [ChipSlot] as a chip is positioned, so we know where each chip sits in content coords. */
    fun onPlaced(index: Int, coords: LayoutCoordinates) {
        // positionInParent is measured inside the scrolled Row, so it is already the chip's left
        // edge in content coordinates, which stay valid after later scrolling.
        slotLeft[index] = coords.positionInParent().x.toInt()
        slotWidth[index] = coords.size.width
    }

    /** Center [index] in the viewport — a single jump, not animated, so it can't visibly loop. */
    suspend fun centerOn(index: Int) {
        // Viewport is 0 until the Row's first size report. The effect is keyed on viewport, so it
        // runs again once the size is known.
        if (viewport <= 0) return
        // An unplaced chip is skipped with no retry until the selection or viewport changes.
        val left = slotLeft[index] ?: return
        val width = slotWidth[index] ?: return
        // Example: left 340, width 100, viewport 400 gives 340 + 50 - 200 = 190. A chip near
        // either end clamps to 0 or maxValue instead.
        val target = (left + width / 2 - viewport / 2).coerceIn(0, scroll.maxValue)
        scroll.scrollTo(target)
    }
}

/** A non-bouncy spring. */
internal val ChipGlideSpring: SpringSpec<Float> = spring(
    dampingRatio = Spring.DampingRatioNoBouncy,
    stiffness = 500f,
)

@Composable
fun rememberChipAutoCenter(): ChipAutoCenter = remember { ChipAutoCenter() }

/**
 * A scrollable chip row that auto-centers [selectedIndex] on screen entry and whenever it changes,
 * but otherwise stays freely draggable. Auto-centering happens exactly once per trigger (on the
 * selection change or viewport resize), via a single jump — so it can never loop or fight the user.
 */
@Composable
fun ChipAutoCenterRow(
    state: ChipAutoCenter,
    selectedIndex: Int,
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.spacedBy(10.dp),
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    content: @Composable RowScope.() -> Unit,
) {
    // Runs once on entry (centering the initial selection) and again whenever the selection OR the
    // viewport size changes — the latter covers the case where the selected chip was still
    // unmeasured on the previous pass. One jump per change: it cannot loop, and it never runs in
    // response to a user drag, so the row stays freely scrollable.
    LaunchedEffect(selectedIndex, state.viewport) { state.centerOn(selectedIndex) }

    // onSizeChanged comes before horizontalScroll, so it reports the visible width, not the
    // scrolled content width.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onSizeChanged { state.viewport = it.width }
            .horizontalScroll(state.scroll),
        horizontalArrangement = horizontalArrangement,
        verticalAlignment = verticalAlignment,
        content = content,
    )
}

/**
 * Wraps a single chip so its position can be measured for [ChipAutoCenter]. Use inside a
 * [ChipAutoCenterRow] content block, with a stable per-chip [index].
 */
@Composable
fun ChipSlot(
    center: ChipAutoCenter,
    index: Int,
    content: @Composable () -> Unit,
) {
    // A duplicate index overwrites the earlier chip's stored offset and width.
    Box(modifier = Modifier.onGloballyPositioned { center.onPlaced(index, it) }) { content() }
}
