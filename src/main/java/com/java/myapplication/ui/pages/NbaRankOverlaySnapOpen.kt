package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Snaps [progress] back to fully open. */
internal suspend fun nbaRankOverlaySnapOpen(progress: Animatable<Float, AnimationVector1D>) {
    // Jumps without animation, so the overlay is fully open at once.
    progress.snapTo(1f)
}
