package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

private class BackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverted so the value falls from 1 as the gesture advances, e.g. gesture 0.25 gives
        // 0.75.
        progress.snapTo(1f - value.progress)
    }
}
