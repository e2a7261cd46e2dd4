package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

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
