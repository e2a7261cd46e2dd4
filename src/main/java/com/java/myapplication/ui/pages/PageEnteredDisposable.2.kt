package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.java.myapplication.ui.components.SecondaryPage

class PageEnteredDisposable(
    private val pageEntered: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Clearing the flag first means a repeated dispose never calls exit twice.
        if (pageEntered.value) {
            pageEntered.value = false
            SecondaryPage.exit()
        }
    }
}
