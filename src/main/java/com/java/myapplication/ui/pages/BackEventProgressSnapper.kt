package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

// Follows the predictive back gesture: the further the swipe, the lower the progress.
// Snaps instead of animating, so it follows each event: a progress of 0.3 gives 0.7, and a
// full swipe gives 0.
private class BackEventProgressSnapper(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverts gesture progress, so a swipe at 0.25 leaves the page at 0.75.
        progress.snapTo(1f - value.progress)
    }
}
