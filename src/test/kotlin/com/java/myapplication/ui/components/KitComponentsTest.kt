/*
 * Exercises three shared components inside ActivityComposeRule: the toast host, the half sheet,
 * and the bar state driven by autoHideScroll. Each test changes something from outside the
 * composition, such as a show call, a visibility var or a touch swipe. It then reads the semantics
 * tree or the state object, so each component must react to that change alone.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.dp
import com.java.myapplication.back
import com.java.myapplication.ui.ActivityComposeRule
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KitComponentsTest {
    @get:Rule val rule = ActivityComposeRule()
    private val compose get() = rule.compose

    @Test
    fun toastShowsThenGoes() {
        compose.setContent { HuzaiToastHost() }
        // runOnIdle calls show after the first composition, so the host is already listening.
        compose.runOnIdle { HuzaiToast.show("已复制链接") }
        compose.onNodeWithText("已复制链接").assertIsDisplayed()
        // The test clock is advanced past DURATION_MS with 600 ms to spare for the exit, with no
        // real waiting.
        compose.mainClock.advanceTimeBy(HuzaiToast.DURATION_MS + 600)
        compose.onNodeWithText("已复制链接").assertDoesNotExist()
    }

    @Test
    fun halfSheetOpensAndClosesOnBack() {
        // A snapshot-state var, so flipping it recomposes the sheet, and the sheet's onDismiss
        // writes false back into it.
        var visible by mutableStateOf(false)
        compose.setContent {
            HuzaiHalfSheet(visible = visible, onDismiss = { visible = false }, heightFraction = 0.5f) { Text("筛选条件") }
        }
        compose.onNodeWithText("筛选条件").assertDoesNotExist()
        visible = true
        compose.onNodeWithText("筛选条件").assertIsDisplayed()
        // back() only reaches the test through onDismiss, which the next assertion shows by
        // finding visible false.
        compose.back()
        compose.waitForIdle()
        assertFalse(visible)
        compose.onNodeWithText("筛选条件").assertDoesNotExist()
    }

    @Test
    fun barHidesOnScrollAndShowsAgain() {
        // Captured from inside the composition so the test reads the same instance that the
        // modifier updates.
        lateinit var state: AutoHideBarState
        compose.setContent {
            state = rememberAutoHideBarState()
            // autoHideScroll sits on the parent Box, so it sees the nested scroll that the
            // LazyColumn dispatches.
            Box(Modifier.fillMaxSize().autoHideScroll(state)) {
                LazyColumn(Modifier.fillMaxSize().testTag("list")) {
                    // 100 rows of 48 dp make the list long enough to scroll in both directions.
                    items(100) { Text("帖子 $it", Modifier.height(48.dp)) }
                }
            }
        }
        assertFalse(state.hidden)
        compose.onNodeWithTag("list").performTouchInput { swipeUp() }
        compose.waitForIdle()
        assertTrue(state.hidden)
        compose.onNodeWithTag("list").performTouchInput { swipeDown() }
        compose.waitForIdle()
        assertFalse(state.hidden)
    }
}
