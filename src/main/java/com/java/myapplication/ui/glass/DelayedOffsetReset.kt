package com.java.myapplication.ui.glass

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

internal suspend fun delayedOffsetReset(
    token: Int,
    offsetAnimation: Animatable<Float, AnimationVector1D>,
    offsetTokenState: MutableIntState,
) {
    // After 500 ms the offset snaps to 0 unless offsetTokenState changed meanwhile; a zero offset
    // is left untouched.
    delay(500)
    // Only reset if no newer drag has replaced the token in the meantime
    if (token == offsetTokenState.intValue && offsetAnimation.value != 0f) {
        resetOffsetAnimation(offsetAnimation)
    }
}
