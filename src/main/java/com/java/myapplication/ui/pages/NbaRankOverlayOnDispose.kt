/*
 * Leaves the secondary-page state through SecondaryPage.exit when the owning effect is disposed.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.ui.components.SecondaryPage

/** 离开页面时退出二级页状态。 */
class NbaRankOverlayOnDispose : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        SecondaryPage.exit()
    }
}
