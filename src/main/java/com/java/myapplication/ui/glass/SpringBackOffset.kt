/*
 * Animates the offset back to zero and suspends until the spring settles or is cancelled.
 */
package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

internal suspend fun springBackOffset(offsetAnimation: Animatable<Float, AnimationVector1D>) {
    // Damping ratio 1 gives no overshoot, stiffness is 300, and motion ends within 0.5 of zero.
    offsetAnimation.animateTo(
        0f,
        spring(1f, 300f, 0.5f),
    )
}
