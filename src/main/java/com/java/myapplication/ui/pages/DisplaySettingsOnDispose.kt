/*
 * Leaves the secondary page when the effect is disposed, but only while the shared entered flag is
 * set.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

class DisplaySettingsOnDispose(
    private val pageEnteredDelegate: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        if (pageEnteredDelegate.value) {
            // Cleared before exit so a repeated dispose finds false and does not call exit twice.
            pageEnteredDelegate.value = false
            SecondaryPage.exit()
        }
    }
}
