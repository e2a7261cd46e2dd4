/*
 * Snaps the sort page's progress back to 1 immediately, with no animation.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** DefaultSortPage 将进度归位为 1。 */
internal suspend fun defaultSortReset(progress: Animatable<Float, AnimationVector1D>) {
    progress.snapTo(1f)
}
