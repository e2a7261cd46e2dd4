package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

internal class SearchPageEnteredDisposable(
    private val pageEntered: MutableState<Boolean>,
) : DisposableEffectResult {
    override fun dispose() {
        // Exit the secondary page only while this page is still marked as entered.
        if (searchPageEntered(pageEntered)) {
            // The flag is cleared before exiting so a repeated dispose does not exit twice.
            setSearchPageEntered(pageEntered, false)
            SecondaryPage.exit()
        }
    }
}
