/*
 * Writes whether the current video is portrait into Compose state each time the player reports a
 * size.
 */
package com.java.myapplication.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.VideoSize

/**
 * 监听 ExoPlayer 视频尺寸变化：尺寸有效时记录视频是否为竖屏（高大于宽）。
 */
class FullscreenVideoListener(
    private val portraitVideoState: MutableState<Boolean>
) : Player.Listener {
    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero sizes keep the previous value.
        if (videoSize.width > 0 && videoSize.height > 0) {
            portraitVideoState.value = videoSize.height > videoSize.width
        }
    }
}
