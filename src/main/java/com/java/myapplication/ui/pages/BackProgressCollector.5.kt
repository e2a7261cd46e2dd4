package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.flow.FlowCollector

/**
 * 跟随返回手势更新动画值：取 1f - 手势进度（手势进度 0f → 1f 对应动画值 1f → 0f）。
 */
internal class BackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // snapTo rather than animateTo, so each gesture event shows at once; progress 0.3 gives
        // 0.7.
        progress.snapTo(1f - value.progress)
    }
}
