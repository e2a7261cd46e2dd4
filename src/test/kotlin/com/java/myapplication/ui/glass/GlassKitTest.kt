/*
 * Tests two glass components over a backdrop layer recorded from a full-size Box, which each
 * component takes as an argument. The dialog test counts the confirm and dismiss callbacks across
 * a confirm click and a cancel click, and the dialog is shown again through the open var. The tab
 * test drives a four-tab GlassBottomTabs by tap, horizontal drag and double tap, reading the
 * selection from an int state and the double taps from a list.
 */
package com.java.myapplication.ui.glass

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.java.myapplication.ui.ActivityComposeRule
import com.kyant.backdrop.backdrops.layerBackdrop
import com.kyant.backdrop.backdrops.rememberLayerBackdrop
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GlassKitTest {
    @get:Rule val rule = ActivityComposeRule()
    private val compose get() = rule.compose

    @Test
    fun dialogConfirmsThenDismissesAndCancelOnlyDismisses() {
        var open by mutableStateOf(true)
        // Plain counters are enough here, because the callbacks run on the test's own thread.
        var confirmed = 0
        var cancelled = 0
        compose.setContent {
            val backdrop = rememberLayerBackdrop()
            Box(Modifier.fillMaxSize().layerBackdrop(backdrop))
            if (open) {
                // The confirm lambda only counts, while the dismiss lambda counts and also hides
                // the dialog.
                LiquidGlassDialog(backdrop, "清空浏览记录", "此操作不可恢复。", "清空", "取消", { confirmed++ }, { cancelled++; open = false })
            }
        }
        compose.onNodeWithText("清空").performClick()
        compose.waitForIdle()
        // One confirm click ran both callbacks, confirm and then dismiss, which closes the dialog.
        assertEquals(1 to 1, confirmed to cancelled)
        compose.onNodeWithText("清空浏览记录").assertDoesNotExist()
        open = true
        compose.onNodeWithText("取消").performClick()
        compose.waitForIdle()
        // Cancel ran only the dismiss callback; confirmed stays at 1.
        assertEquals(1 to 2, confirmed to cancelled)
    }

    @Test
    fun bottomTabsSelectOnTapAndDragAndReportDoubleTap() {
        val selected = mutableIntStateOf(0)
        val doubleTaps = mutableListOf<Int>()
        compose.setContent {
            val backdrop = rememberLayerBackdrop()
            Box(Modifier.fillMaxSize().layerBackdrop(backdrop))
            // The arguments are a reader and a writer for the selected index, a double-tap
            // callback, the backdrop and the count 4, which matches the four labels below.
            GlassBottomTabs({ selected.intValue }, { selected.intValue = it }, { doubleTaps += it }, backdrop, 4, Modifier.testTag("bar")) {
                listOf("首页", "专区", "评分", "我的").forEachIndexed { i, label ->
                    GlassTab(onClick = { selected.intValue = i }) { Text(label) }
                }
            }
        }
        compose.onNodeWithText("评分").performClick()
        compose.waitForIdle()
        // Tapping the third label gives index 2.
        assertEquals(2, selected.intValue)
        // 从“评分”向左拖过大半格，落到“专区”
        compose.onNodeWithTag("bar").performTouchInput { swipeLeft(startX = width * 0.625f, endX = width * 0.3f) }
        compose.waitForIdle()
        assertEquals(1, selected.intValue)
        compose.onNodeWithText("首页").performTouchInput { doubleClick() }
        compose.waitForIdle()
        // A double tap on 首页 reports index 0 exactly once.
        assertEquals(listOf(0), doubleTaps)
    }
}
