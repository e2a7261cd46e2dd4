/*
 * Sets the page's progress animation straight to its full value of 1, with no animation.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapDisplayProgressToFull(
    progress: Animatable<Float, AnimationVector1D>
) {
    progress.snapTo(1f)
}
