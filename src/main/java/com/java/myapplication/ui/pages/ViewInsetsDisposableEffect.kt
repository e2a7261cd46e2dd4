/*
 * On dispose, removes the view's window-insets listener and then clears the stored sticker bubble
 * URL.
 */
package com.java.myapplication.ui.pages

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

import com.java.myapplication.data.HupuPrefs

private class ViewInsetsDisposableEffect(
    private val view: View,
) : DisposableEffectResult {
    override fun dispose() {
        view.setOnApplyWindowInsetsListener(null)
        HupuPrefs.stickerBubbleUrl = null
    }
}
