package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

class BackProgressCollector(
	private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
	/**
	 * Gesture progress rises while page progress falls: gesture 0.25 gives 0.75.
	 */
	override suspend fun emit(value: BackEventCompat): Unit =
		progress.snapTo(1f - value.progress)
}
