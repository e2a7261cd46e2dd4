package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Snaps the message page progress back to full.
 */
internal suspend fun snapMessageProgressToFull(
    progress: Animatable<Float, AnimationVector1D>,
) {
    // snapTo cancels any running animation and sets 1f without animating.
    progress.snapTo(1f)
}
