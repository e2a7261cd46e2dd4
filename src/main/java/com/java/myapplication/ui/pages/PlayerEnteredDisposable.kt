/*
 * Resets the player entered flag and exits the secondary page when the owning effect is disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.java.myapplication.ui.components.SecondaryPage

/** 球员二级页进入标记的 dispose 清理 */
internal class PlayerEnteredDisposable(
    private val playerEnteredDelegate: MutableState<Boolean>,
) : DisposableEffectResult {
    /**
     * Does nothing when the flag is already false, so exit runs once per entry.
     */
    override fun dispose() { if (playerEnteredDelegate.value) { playerEnteredDelegate.value = false; SecondaryPage.exit() } }
}
