/*
 * Snaps progress to 1 without animating, the same value the back collector sets at zero gesture
 * progress.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetPlayerDetailProgress(
    progress: Animatable<Float, AnimationVector1D>
) {
    progress.snapTo(1f)
}
