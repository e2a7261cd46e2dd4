/*
 * When the effect that returns it leaves composition, disposal calls SecondaryPage.exit().
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

private class SecondaryPageDisposable : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
