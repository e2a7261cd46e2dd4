package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.flow.FlowCollector

internal class BackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(event: BackEventCompat) {
        // Inverts gesture progress: 0 at the start gives 1f, and a full swipe of 1 gives 0f.
        progress.snapTo(1f - event.progress)
    }
}
