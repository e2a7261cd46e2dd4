/*
 * Acts as a disposal result for a DisposableEffect that calls SecondaryPage.exit when disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

private class ExitSecondaryPageOnDispose : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
