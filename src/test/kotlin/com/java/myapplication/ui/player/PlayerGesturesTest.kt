/*
 * One Robolectric test drives PlayerSurface, inside a box that fills the screen, with horizontal
 * swipes, a long press and vertical drags. It reads the effects from a real ExoPlayer, the
 * AudioManager's music volume and the window's brightness. durationMs is set on HupuPlayerUi to 60
 * 000 ms, so seeks have a range without any media being loaded.
 */
package com.java.myapplication.ui.player

import android.media.AudioManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.media3.exoplayer.ExoPlayer
import com.java.myapplication.ui.ActivityComposeRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerGesturesTest {
    @get:Rule val rule = ActivityComposeRule()

    @Test
    fun dragsSeekLongPressSpeedsUpVerticalDragsSetVolumeAndBrightness() {
        val compose = rule.compose
        val activity = compose.activity
        val player = ExoPlayer.Builder(activity).build()
        val ui = HupuPlayerUi().apply { durationMs = 60_000 }
        val audio = activity.getSystemService(AudioManager::class.java)!!
        // Starting at 3 leaves room for an upward drag to raise the volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        compose.setContent { Box(Modifier.fillMaxSize().testTag("video")) { PlayerSurface(player, ui, true) {} } }
        val video = compose.onNodeWithTag("video")

        // 横滑半个屏宽 ≈ 前进四分之一时长（从滑出 touchSlop 处起算）
        video.performTouchInput { swipe(Offset(width * 0.2f, centerY), Offset(width * 0.7f, centerY), 300) }
        // Half the width ≈ a quarter of 60 000 ms = 15 000 ms; the part of the swipe used up by
        // touch slop makes it land a little short, hence 11 000–15 000.
        compose.runOnIdle { assertTrue(player.currentPosition in 11_000L..15_000L) }
        // 横滑到头：目标钳到 0，也照样跳到开头
        video.performTouchInput { swipe(Offset(width * 0.9f, centerY), Offset(width * 0.05f, centerY), 300) }
        compose.runOnIdle { assertEquals(0L, player.currentPosition) }

        // Held for 1 000 ms, then moved by 1 px: a long press that is expected to double the speed
        // until the finger lifts.
        video.performTouchInput { down(center); advanceEventTime(1_000); moveBy(Offset(1f, 0f)) }
        compose.runOnIdle { assertEquals(2f, player.playbackParameters.speed) }
        video.performTouchInput { up() }
        compose.runOnIdle { assertEquals(1f, player.playbackParameters.speed) }

        // 右半屏上滑调音量，左半屏上滑调亮度
        video.performTouchInput { swipe(Offset(width * 0.8f, height * 0.8f), Offset(width * 0.8f, height * 0.3f), 300) }
        compose.runOnIdle { assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 3) }
        video.performTouchInput { swipe(Offset(width * 0.2f, height * 0.3f), Offset(width * 0.2f, height * 0.8f), 300) }
        // Dragging down on the left half is expected to lower the window brightness to 0.3 or
        // below.
        compose.runOnIdle { assertTrue(activity.window.attributes.screenBrightness in 0f..0.3f) }
        player.release()
    }
}
