/*
 * Calls SecondaryPage.exit when a Compose disposable effect is disposed, tying that exit to
 * leaving composition.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

private class ExitPageOnDispose : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
