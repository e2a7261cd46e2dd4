/*
 * Detaches a lifecycle observer from the activity when the owning Compose effect is disposed, so
 * it stops receiving events after that.
 */
package com.java.myapplication.ui.player

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

/** DisposableEffect 返回值，用于在 onDispose 中移除生命周期观察者。 */
class LifecycleObserverDisposable(
    private val activity: ComponentActivity,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        activity.lifecycle.removeObserver(observer)
    }
}
