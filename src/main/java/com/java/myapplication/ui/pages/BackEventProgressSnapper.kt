package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

private class BackEventProgressSnapper(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverts gesture progress, so a swipe at 0.25 leaves the page at 0.75.
        progress.snapTo(1f - value.progress)
    }
}
