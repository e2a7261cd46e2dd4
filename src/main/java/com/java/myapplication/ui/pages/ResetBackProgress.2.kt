package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** 把返回进度直接复位到 1f。 */
internal suspend fun resetBackProgress(progress: Animatable<Float, AnimationVector1D>) {
    // Jumps instantly to 1f and cancels any running animation on progress.
    progress.snapTo(1f)
}
