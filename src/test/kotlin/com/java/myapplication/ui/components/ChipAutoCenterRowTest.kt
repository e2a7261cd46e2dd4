/*
 * Checks that ChipAutoCenterRow scrolls the selected chip to the middle of its viewport and
 * returns to offset zero for the first chip, inside a bare ComponentActivity. Twenty ChipSlot
 * children register with one shared ChipAutoCenter, whose viewport and scroll state the test
 * reads. Each change of selected.intValue is followed by ShadowLooper.idleMainLooper, which runs
 * the pending composition, layout and scroll before the assertions.
 */
package com.java.myapplication.ui.components

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChipAutoCenterRowTest {
    @Test
    fun selectedChipIsCenteredAndFirstChipScrollsBack() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val center = ChipAutoCenter()
        // Starting at chip 15 puts the row mid-scroll, so the later selections move from an
        // already scrolled position.
        val selected = mutableIntStateOf(15)
        activity.setContent {
            ChipAutoCenterRow(state = center, selectedIndex = selected.intValue) {
                // the selected chip is wider, so a new selection places the chips again while scrolled
                repeat(20) { i -> ChipSlot(center, i) { Text("chip $i", Modifier.width(if (i == selected.intValue) 100.dp else 80.dp)) } }
            }
        }
        ShadowLooper.idleMainLooper()
        assertTrue(center.viewport > 0)
        // Strictly between 0 and the maximum, so chip 15 is centred rather than pinned to either
        // end.
        assertTrue(center.scroll.value in 1 until center.scroll.maxValue)
        // chip 10's middle is 10 × 90 + 50 dp in
        val density = activity.resources.displayMetrics.density
        selected.intValue = 10
        ShadowLooper.idleMainLooper()
        // The expected offset is chip 10's middle in pixels minus half the viewport; at density 2
        // with an 800 px viewport that is 1900 − 400 = 1500, with 2 px of tolerance.
        assertEquals(950 * density - center.viewport / 2, center.scroll.value.toFloat(), 2f)
        selected.intValue = 0
        ShadowLooper.idleMainLooper()
        // Centring chip 0 would need a negative offset, and ScrollState cannot go below 0, so the
        // row returns fully to the start.
        assertEquals(0, center.scroll.value)
    }
}
