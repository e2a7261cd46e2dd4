/*
 * Snaps an Animatable progress straight to 1 with no animation; it must be called from a
 * coroutine.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Snaps the progress back to 1. */
class ProgressResetter(private val progress: Animatable<Float, AnimationVector1D>) {
    suspend fun run() { progress.snapTo(1f) }
}
