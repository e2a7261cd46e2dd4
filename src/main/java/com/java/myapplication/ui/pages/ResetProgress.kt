/*
 * Jumps the given progress Animatable to 1f at once, with no animation.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetProgress(progress: Animatable<Float, AnimationVector1D>) {
    progress.snapTo(1f)
}
