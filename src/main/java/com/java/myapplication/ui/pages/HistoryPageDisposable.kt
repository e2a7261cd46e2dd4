/*
 * Disposes a Compose effect by always calling SecondaryPage.exit() when the effect ends.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

class HistoryPageDisposable : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
