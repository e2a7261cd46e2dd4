/*
 * Collects back-gesture events and snaps an animatable to one minus each event's progress, so 0.3
 * gives 0.7 and the value falls from 1 toward 0.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

import kotlinx.coroutines.flow.FlowCollector

private class PageBackProgressCollector(
    private val progress: Animatable<Float, AnimationVector1D>,
) : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        progress.snapTo(1f - value.progress)
    }
}
