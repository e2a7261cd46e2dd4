/*
 * Forwards ExoPlayer events to HupuPlayerUi: playing, buffering and ended flags, duration, speed
 * and video aspect ratio.
 */
package com.java.myapplication.ui.player

import androidx.media3.common.C
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import com.java.myapplication.data.HupuCrashLog

/** 把播放器状态同步到 [HupuPlayerUi] 的监听器 */
class PlayerUiListener(private val ui: HupuPlayerUi, private val player: ExoPlayer) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        ui.setPlaying(isPlaying)
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        ui.setBuffering(playbackState == Player.STATE_BUFFERING)
        ui.setEnded(playbackState == Player.STATE_ENDED)
        // Duration is pushed only once it is known and positive, so C.TIME_UNSET never reaches the
        // UI.
        player.duration.takeIf { it != C.TIME_UNSET && it > 0 }
            ?.let { ui.setDurationMs(it) }
    }

    // 出首帧兜底把缓冲罩清掉
    override fun onRenderedFirstFrame() {
        ui.setBuffering(false)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Zero sizes are skipped, which avoids dividing by a zero height.
        if (videoSize.width > 0 && videoSize.height > 0) {
            val par = videoSize.pixelWidthHeightRatio
            // Aspect is display width over height: 720x576 with pixel ratio 1.0 gives 1.25, and a
            // ratio of 1.2 gives 1.5.
            ui.setVideoAspect(videoSize.width * par / videoSize.height)
            HupuCrashLog.note("视频尺寸", "${videoSize.width}x${videoSize.height} rot=${videoSize.unappliedRotationDegrees} par=$par")
        }
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        ui.setSpeed(playbackParameters.speed)
    }
}
