/*
 * A disposal result whose dispose() calls SecondaryPage.exit() when its effect leaves composition.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

private class SecondaryPageExit: DisposableEffectResult {
    override fun dispose() = SecondaryPage.exit()
}
