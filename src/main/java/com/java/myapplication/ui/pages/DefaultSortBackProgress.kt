/*
 * Turns each back-gesture event into an immediate jump of the sort page's shared progress value.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

/** DefaultSortPage 返回手势进行中：`snapTo(1 − progress)`。 */
internal class DefaultSortBackProgress(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {

    override suspend fun emit(value: BackEventCompat) {
        // Progress 0 keeps the value at 1, progress 0.25 gives 0.75, and a full swipe reaches 0.
        progress.snapTo(1f - value.progress)
    }
}
