/*
 * Maps each back event onto an Animatable, inverting the gesture progress so the value falls from
 * 1 toward 0 as the swipe goes on.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

private class BackEventProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // snapTo jumps without animating; for example, progress 0.25 gives 0.75.
        progress.snapTo(1f - value.progress)
    }
}
