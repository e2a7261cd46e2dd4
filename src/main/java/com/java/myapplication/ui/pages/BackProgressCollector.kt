package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

/**
 * Gesture progress rises while page progress falls: gesture 0.25 gives 0.75.
 */
// Inverts gesture progress: 0 at the start gives 1f, and a full swipe of 1 gives 0f.
/**
 * 跟踪系统返回的 predictive back 进度，把 progress 置为 1 - 返回进度。
 */
// Inverted so progress falls as the gesture advances: back progress 0.25 gives 0.75, full
// swipe gives 0.
/**
 * 跟随返回手势更新动画值：取 1f - 手势进度（手势进度 0f → 1f 对应动画值 1f → 0f）。
 */
// snapTo rather than animateTo, so each gesture event shows at once; progress 0.3 gives
// 0.7.
internal class BackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverted so the value falls from 1 as the gesture advances, e.g. gesture 0.25 gives
        // 0.75.
        progress.snapTo(1f - value.progress)
    }
}
