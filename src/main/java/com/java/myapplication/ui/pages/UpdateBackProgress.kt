/*
 * Collects back events and snaps progress to one minus each event's progress, so an event at 0.3
 * gives 0.7.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.flow.FlowCollector

internal class UpdateBackProgress(private val progress: Animatable<Float, AnimationVector1D>) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        progress.snapTo(1f - value.progress)
    }
}
