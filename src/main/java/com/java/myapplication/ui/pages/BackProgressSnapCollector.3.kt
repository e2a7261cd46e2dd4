package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

/**
 * 每个返回事件 snap 一次的 Flow 收集器；含 `(1 - p)` 翻转数学。
 */
class BackProgressSnapCollector(private val progress: Animatable<Float, AnimationVector1D>) :
    FlowCollector<BackEventCompat> {
    override suspend fun emit(backEvent: BackEventCompat) {
        // Inverts gesture progress: 0 maps to 1 and 1 to 0, e.g. 0.25 snaps to 0.75.
        progress.snapTo(1f - backEvent.progress)
    }
}
