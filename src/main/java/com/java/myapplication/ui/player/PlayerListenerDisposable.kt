/*
 * Unregisters the given listener from the ExoPlayer when the owning Compose effect is disposed.
 */
package com.java.myapplication.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** DisposableEffect 返回值，用于在 onDispose 中移除播放器监听器。 */
class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: Player.Listener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
