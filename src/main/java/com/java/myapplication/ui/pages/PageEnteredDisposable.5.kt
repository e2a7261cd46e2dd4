package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

/**
 * 销毁时若页面仍处于进入状态，则复位该状态并调用 SecondaryPage.exit()。
 */
class PageEnteredDisposable(
    private val pageEntered: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        if (pageEntered.value) {
            // Clearing the flag first means a second dispose cannot call SecondaryPage.exit()
            // again.
            pageEntered.value = false
            SecondaryPage.exit()
        }
    }
}
