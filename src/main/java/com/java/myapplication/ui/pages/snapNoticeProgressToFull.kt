/*
 * Sets notice progress to 1 at once, the value NoticeBackProgressSnapper gives at zero gesture
 * progress.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun snapNoticeProgressToFull(
    progress: Animatable<Float, AnimationVector1D>,
) {
    progress.snapTo(1f)
}
