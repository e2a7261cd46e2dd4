package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Snaps the back-gesture progress back to 1. */
private suspend fun resetBackProgress(progress: Animatable<Float, AnimationVector1D>) {
    // 1 is the value BackProgressCollector sets at zero gesture progress.
    progress.snapTo(1f)
}
