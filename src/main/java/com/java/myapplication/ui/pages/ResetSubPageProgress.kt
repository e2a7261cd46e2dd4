/*
 * Snaps the animatable to 1 at once, matching zero back-gesture progress.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun resetSubPageProgress(progress: Animatable<Float, AnimationVector1D>) {
    progress.snapTo(1f)
}
