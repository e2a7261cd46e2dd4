/*
 * Pauses the host's player on dispose, first saving whether it was playing into resumeOnAppear.
 */
package com.java.myapplication.ui.player

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect 返回值，用于在 onDispose 中暂停播放并保存 resumeOnAppear 标志。 */
class PauseOnDisposeEffect(
    private val host: VideoHost
) : DisposableEffectResult {
    override fun dispose() {
        host.player?.let {
            // Must come before pause(), after which isPlaying reads false.
            host.resumeOnAppear = it.isPlaying
            it.pause()
        }
    }
}
