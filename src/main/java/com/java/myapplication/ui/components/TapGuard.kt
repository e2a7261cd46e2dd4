/*
 * Installs a pointer-input handler that swallows taps on the element through a tap detector with
 * an empty callback.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput

/** Consumes taps with a no-op handler. */
internal object TapGuardHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The empty onTap lets the tap detector take the gesture while doing nothing else.
        detectTapGestures(onTap = {})
    }
}

/** 吞掉落在此元素上的点按，不让其穿透到下层。 */
fun Modifier.tapGuard(): Modifier = pointerInput(Unit, TapGuardHandler)
