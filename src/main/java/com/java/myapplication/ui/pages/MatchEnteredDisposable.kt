/*
 * On disposal, resets the match entered flag and exits the secondary page, but only if that flag
 * was set.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.java.myapplication.ui.components.SecondaryPage

/** 比赛二级页进入标记的 dispose 清理（仅在已进入时退出二级页） */
internal class MatchEnteredDisposable(
    private val matchEnteredDelegate: MutableState<Boolean>,
) : DisposableEffectResult {
    /**
     * Resetting before exiting keeps a repeated dispose from exiting twice.
     */
    override fun dispose() { if (matchEnteredDelegate.value) { matchEnteredDelegate.value = false; SecondaryPage.exit() } }
}
