package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** 把返回进度直接复位到 1f。 */
// Jumps instantly to 1f and cancels any running animation on progress.
/** Snaps the back-gesture progress back to 1. */
internal suspend fun resetBackProgress(progress: Animatable<Float, AnimationVector1D>) {
    // 1 is the value BackProgressCollector sets at zero gesture progress.
    progress.snapTo(1f)
}
