/*
 * Private helper that sets the progress animation straight to 1, with no animation.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

private suspend fun snapDqRankProgressToFull(
    progress: Animatable<Float, AnimationVector1D>
) {
    progress.snapTo(1f)
}
