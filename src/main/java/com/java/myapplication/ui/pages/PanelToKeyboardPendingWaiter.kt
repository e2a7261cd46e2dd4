package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

private class PanelToKeyboardPendingWaiter(private val state: MutableState<Boolean>) {
    /**
     * snapshotFlow emits the current value first, so await returns at once if the state is already
     * false.
     */
    suspend fun await() = snapshotFlow { state.value }.first { !it }
}
