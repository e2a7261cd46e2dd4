/*
 * Turns predictive back gestures into an animated progress value, so the page shrinks as the
 * gesture advances.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

internal class DisplaySettingsBackProgress(
    private val progress: Animatable<Float, AnimationVector1D>
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverted: a gesture 30% along snaps progress to 0.7, and snapTo skips animation so it
        // tracks the finger.
        progress.snapTo(1f - value.progress)
    }
}
