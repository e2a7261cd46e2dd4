package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.java.myapplication.ui.components.SecondaryPage

// Clearing the flag first means a repeated dispose never calls exit twice.
// Clears the flag first, so a repeated dispose skips SecondaryPage.exit().
/**
 * 销毁时若页面仍处于进入状态，则复位该状态并调用 SecondaryPage.exit()。
 */
// Clearing the flag first means a second dispose cannot call SecondaryPage.exit()
// again.
internal class PageEnteredDisposable(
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
