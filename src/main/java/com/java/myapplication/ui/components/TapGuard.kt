package com.java.myapplication.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** Consumes taps with a no-op handler. */
internal object TapGuardHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The empty onTap still lets detectTapGestures consume the tap, so handlers beneath never
        // receive it.
        detectTapGestures(onTap = {})
    }
}
