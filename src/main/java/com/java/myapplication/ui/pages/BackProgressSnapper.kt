package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.flow.FlowCollector

internal class BackProgressSnapper(
    private val progress: Animatable<Float, AnimationVector1D>
) : FlowCollector<BackEventCompat> {

    // The further the back gesture goes, the lower the progress value gets.
    override suspend fun emit(value: BackEventCompat) {
        // Jumps without animation: gesture progress 0.25 snaps to 0.75, and a finished gesture
        // snaps to 0.
        progress.snapTo(1f - value.progress)
    }
}
