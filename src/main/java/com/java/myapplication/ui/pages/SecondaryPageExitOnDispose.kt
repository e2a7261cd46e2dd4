/*
 * Leaves the secondary page when the effect holding this result is disposed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult
import com.java.myapplication.ui.components.SecondaryPage

/** 组合被移除(onDispose)时出栈。 */
internal class SecondaryPageExitOnDispose : DisposableEffectResult {
    /**
     * Called once per disposal, so each disposal calls exit once.
     */
    override fun dispose() {
        SecondaryPage.exit()
    }
}
