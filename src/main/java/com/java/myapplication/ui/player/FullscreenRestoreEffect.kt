/*
 * Undoes fullscreen window changes on dispose: orientation is handed back to the system, system
 * bars are shown again and keep-screen-on is cleared. A null activity or window skips its own
 * steps, and the view is needed only to build the insets controller.
 */
package com.java.myapplication.ui.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** DisposableEffect 返回值，用于在 onDispose 中恢复方向、重新显示系统栏并取消屏幕常亮。 */
class FullscreenRestoreEffect(
    private val activity: Activity?,
    private val window: Window?,
    private val view: View
) : DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        window?.let {
            WindowInsetsControllerCompat(it, view).show(WindowInsetsCompat.Type.systemBars())
            it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
