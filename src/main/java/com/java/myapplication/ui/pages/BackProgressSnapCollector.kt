package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps gesture progress to what is left of the value: back progress 0.3 snaps to 0.7.
 */
// BackEventCompat progress runs from 0 to 1, so remaining stays within 0 to 1.
/**
 * 每个返回事件 snap 一次的 Flow 收集器；含 `(1 - p)` 翻转数学。
 */
// Inverts gesture progress: 0 maps to 1 and 1 to 0, e.g. 0.25 snaps to 0.75.
/**
 * 逐帧跟手：progress 随返回手势进度从 1 减到 0。
 */
internal class BackProgressSnapCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Back progress runs from 0 to 1, so 0.3 into the gesture snaps to 0.7.
        progress.snapTo(1f - value.progress)   // 跟手
    }
}
