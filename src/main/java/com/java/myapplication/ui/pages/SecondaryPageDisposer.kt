/*
 * Effect cleanup that calls SecondaryPage.exit() whenever its DisposableEffect is disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

class SecondaryPageDisposer : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
