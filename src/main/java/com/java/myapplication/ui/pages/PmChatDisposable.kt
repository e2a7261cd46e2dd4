/*
 * Calls SecondaryPage.exit() when the Compose disposable effect returning this object is disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult

import com.java.myapplication.ui.components.SecondaryPage

class PmChatDisposable : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
