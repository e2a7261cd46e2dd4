/*
 * Listens for each touch gesture and, when the emoji panel is open, shows the software keyboard
 * and reports the switch through onPanelToKeyboard.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class ThreadReplyBoxPointerHandler(
    private val emojiOpen: Boolean,
    private val keyboard: SoftwareKeyboardController?,
    private val onPanelToKeyboard: () -> Unit
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // Down events already consumed by child elements still count here.
            awaitFirstDown(requireUnconsumed = false)
            if (emojiOpen) {
                // With no keyboard controller, only the callback runs.
                keyboard?.show()
                onPanelToKeyboard()
            }
        }
    }
}
