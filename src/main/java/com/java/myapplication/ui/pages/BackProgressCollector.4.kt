package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

/**
 * 跟踪系统返回的 predictive back 进度，把 progress 置为 1 - 返回进度。
 */
internal class BackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverted so progress falls as the gesture advances: back progress 0.25 gives 0.75, full
        // swipe gives 0.
        progress.snapTo(1f - value.progress)
    }
}
