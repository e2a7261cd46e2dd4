/*
 * Sets the given chat progress animatable straight to 1f without animating; the function is
 * suspend because snapTo is.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetPmChatProgress(progress: Animatable<Float, AnimationVector1D>) {
    // snapTo also cancels any animation already running on progress.
    progress.snapTo(1f)
}
