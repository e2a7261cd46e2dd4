package com.java.myapplication.ui.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Sets [pressed] while a pointer is down. Both the down and the up are
 * observed at [PointerEventPass.Initial], and the down is accepted even if
 * it was already consumed, so the press state reacts before child gestures.
 */
suspend fun AwaitPointerEventScope.awaitPressGesture(pressed: MutableState<Boolean>) {
    // Handles a single press per call, so the caller must loop to track later presses.
    awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    pressed.value = true
    // This returns on both lift and cancellation, so pressed is cleared either way.
    waitForUpOrCancellation(pass = PointerEventPass.Initial)
    pressed.value = false
}
