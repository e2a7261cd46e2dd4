/*
 * Feeds back-gesture progress into an Animatable, so its value falls from 1 toward 0 as the
 * gesture advances.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerDetailBackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>
) : FlowCollector<BackEventCompat> {
    // The overlay shrinks as the back gesture progresses
    override suspend fun emit(value: BackEventCompat) {
        // For example, progress 0.25 sets the value to 0.75; snapTo jumps straight there without
        // animating.
        progress.snapTo(1f - value.progress)
    }
}
