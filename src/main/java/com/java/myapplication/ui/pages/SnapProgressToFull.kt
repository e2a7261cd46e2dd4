/*
 * Jumps the animatable straight to 1, with no animation in between.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun Animatable<Float, AnimationVector1D>.snapProgressToFull() {
    snapTo(1f)
}
