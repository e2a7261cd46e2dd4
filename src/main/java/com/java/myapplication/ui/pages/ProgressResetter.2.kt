package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private class ProgressResetter(private val progress: Animatable<Float, AnimationVector1D>) {
    /**
     * Snaps back to 1, which is the value the progress collector gives at zero gesture progress.
     */
    suspend fun reset() = progress.snapTo(1f)
}
