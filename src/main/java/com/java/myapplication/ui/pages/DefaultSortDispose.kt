/*
 * On dispose, leaves the secondary page only if the shared flag says it was entered.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.java.myapplication.ui.components.SecondaryPage

/** DefaultSortPage 销毁时：若已进入副页则清除标记并退出副页。 */
internal class DefaultSortDispose(
    private val pageEntered: MutableState<Boolean>,
) : DisposableEffectResult {

    override fun dispose() {
        // Because the flag is cleared first, a repeated dispose skips exit; exit runs at most once
        // per entry.
        if (pageEntered.value) {
            pageEntered.value = false
            SecondaryPage.exit()
        }
    }
}
