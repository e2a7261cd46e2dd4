/*
 * Jumps the progress animation straight to 1f without animating, cancelling any running animation.
 */
package com.java.myapplication.ui.pages

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun snapToFullProgress(
	progress: Animatable<Float, AnimationVector1D>,
) {
	progress.snapTo(1f)
}
