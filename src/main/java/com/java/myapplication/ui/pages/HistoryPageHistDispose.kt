/*
 * Disposes a Compose effect by calling SecondaryPage.exit() only while histThreadEntered is true,
 * clearing the flag first so a repeated dispose does not exit twice.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

class HistoryPageHistDispose(
    private val histThreadEntered: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        if (histThreadEntered.value) {
            histThreadEntered.value = false
            SecondaryPage.exit()
        }
    }
}
