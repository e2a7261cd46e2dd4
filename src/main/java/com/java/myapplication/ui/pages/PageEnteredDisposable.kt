package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.java.myapplication.ui.components.SecondaryPage

private class PageEnteredDisposable(
    private val pageEntered: MutableState<Boolean>,
) : DisposableEffectResult {
    /**
     * Exits only if the page was marked entered, and clears the flag so a repeat dispose skips
     * exit.
     */
    override fun dispose() {
        if (pageEntered.value) {
            pageEntered.value = false
            SecondaryPage.exit()
        }
    }
}
