/*
 * Effect result whose dispose does nothing, so disposal leaves state untouched.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.DisposableEffectResult

private class NoOpDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
