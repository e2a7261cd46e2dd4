/*
 * Disposal hook that exits the secondary page every time the effect is disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

class DqRankOnDispose : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
