package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Follows predictive back gestures by snapping [progress] to `1 - event progress`. */
internal class NbaRankOverlayProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : kotlinx.coroutines.flow.FlowCollector<androidx.activity.BackEventCompat> {
    override suspend fun emit(value: androidx.activity.BackEventCompat) {
        // The overlay closes as the gesture advances: event progress 0.25 snaps to 0.75.
        progress.snapTo(1f - value.progress)
    }
}
