/*
 * Shifts the offset animation by a drag's horizontal delta, snapping straight to the new value
 * without animating.
 */
package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

internal suspend fun applyDragOffset(
    token: Int,
    offsetAnimation: Animatable<Float, AnimationVector1D>,
    dragAmount: Offset,
    offsetTokenState: MutableIntState,
) {
    // A mismatched token means a newer drag has taken over, so this delta is dropped.
    if (token == offsetTokenState.intValue) {
        offsetAnimation.snapTo(offsetAnimation.value + dragAmount.x)
    }
}
