/*
 * Puts the offset animation back to zero at once, with no animated transition, stopping any
 * animation in progress.
 */
package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetOffsetAnimation(offsetAnimation: Animatable<Float, AnimationVector1D>) {
    offsetAnimation.snapTo(0f)
}
