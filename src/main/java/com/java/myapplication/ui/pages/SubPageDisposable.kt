/*
 * Calls SecondaryPage.exit() on every dispose, without checking any page state first.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult

import com.java.myapplication.ui.components.SecondaryPage

private class SubPageDisposable : DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
