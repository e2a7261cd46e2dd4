package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Restores the value to full at once, with no animation, for example when the gesture is
 * cancelled.
 * Jumps straight to 1 with no animation; snapTo also stops any animation in progress.
 */
private suspend fun snapProgressToOne(progress: Animatable<Float, AnimationVector1D>) {
    progress.snapTo(1f)
}
