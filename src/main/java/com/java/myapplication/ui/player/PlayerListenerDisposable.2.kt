package com.java.myapplication.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/** 播放器监听释放句柄 */
class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: PlayerUiListener,
) : DisposableEffectResult {
    /**
     * This removes only this listener; the player itself stays alive.
     */
    override fun dispose() = player.removeListener(listener)
}
