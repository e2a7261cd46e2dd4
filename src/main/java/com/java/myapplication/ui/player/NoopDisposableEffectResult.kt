/*
 * A DisposableEffect result whose dispose does nothing.
 */
package com.java.myapplication.ui.player

import androidx.compose.runtime.DisposableEffectResult

/** 无需清理的 DisposableEffect 结果 */
class NoopDisposableEffectResult : DisposableEffectResult {
    override fun dispose() = Unit
}
