/*
 * Restores the screen brightness saved in VerticalDragBases when the effect is disposed.
 */
package com.java.myapplication.ui.player

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect 返回值，用于在 onDispose 中恢复原始屏幕亮度。 */
class BrightnessRestoreEffect(
    private val dragBases: VerticalDragBases,
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        dragBases.brightnessOriginal?.let { original ->
            activity?.window?.let { window ->
                val lp = window.attributes
                lp.screenBrightness = original
                // Assigning the modified attributes back is what applies them; editing lp alone
                // does not change the window.
                window.attributes = lp
            }
        }
    }
}
