/*
 * Serves as the effect result when there is nothing to undo.
 */
package com.java.myapplication.ui.player

import androidx.compose.runtime.DisposableEffectResult

/** DisposableEffect 返回值，用于无需清理的场景。 */
class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
