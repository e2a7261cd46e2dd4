/*
 * Resets an overlay's progress to fully shown, without animating.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** ProgressFullSnap：把盖层进度瞬时恢复为 1。 */
internal class ProgressFullSnap(private val progress: Animatable<Float, AnimationVector1D>) {
    /**
     * snapTo stops any running animation on progress before setting it to 1.
     */
    suspend fun snapToFull() {
        progress.snapTo(1f)
    }
}
