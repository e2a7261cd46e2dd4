/*
 * Snaps a progress animatable to follow each predictive back event, with no animation between
 * events.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

internal class NoticeBackProgressSnapper(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Inverts the gesture: 0.25 gives 0.75.
        progress.snapTo(1f - value.progress)
    }
}
