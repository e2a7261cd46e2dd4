/*
 * Clears a shared entered flag and leaves the secondary page when the owning effect is disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.java.myapplication.ui.components.SecondaryPage

/** 通用二级页进入标记的 dispose 清理 */
internal class CommonEnteredDisposable(
    private val commonEnteredDelegate: MutableState<Boolean>,
) : DisposableEffectResult {
    /**
     * The flag check means repeated dispose calls exit the secondary page only once.
     */
    override fun dispose() { if (commonEnteredDelegate.value) { commonEnteredDelegate.value = false; SecondaryPage.exit() } }
}
