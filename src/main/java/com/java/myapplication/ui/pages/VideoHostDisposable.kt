/*
 * When the effect leaves composition, releases the host's player if one exists, then clears its
 * reference and resets the started flag.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult

import com.java.myapplication.ui.player.VideoHost

class VideoHostDisposable(
    private val videoHost: VideoHost
) : DisposableEffectResult {
    override fun dispose() {
        videoHost.player?.release()
        videoHost.player = null
        videoHost.started = false
    }
}
