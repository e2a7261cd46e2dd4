/*
 * Hides the software keyboard when its effect is disposed; a null controller does nothing.
 */
package com.java.myapplication.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class StickerKeyboardDispose(
    private val keyboard: SoftwareKeyboardController?
) : DisposableEffectResult {
    override fun dispose() {
        keyboard?.hide()
    }
}
