package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps gesture progress to what is left of the value: back progress 0.3 snaps to 0.7.
 */
private class BackProgressSnapCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // BackEventCompat progress runs from 0 to 1, so remaining stays within 0 to 1.
        val remaining = 1f - value.progress
        progress.snapTo(remaining)
    }
}
