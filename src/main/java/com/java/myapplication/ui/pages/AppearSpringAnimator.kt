/*
 * Moves the given Animatable from its current value to 1 with a low-damped, stiff spring, so it
 * overshoots before settling. play suspends until the spring settles or is cancelled.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

private class AppearSpringAnimator(private val appear: Animatable<Float, AnimationVector1D>) {
    suspend fun play() {
        // 用弹簧动画过渡到 1，dampingRatio 0.5 会带回弹。
        appear.animateTo(
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = 0.5f,
                stiffness = 1500f
            )
        )
    }
}
