/*
 * Clears the suppression flag whenever the collected flow emits true; a false emission changes
 * nothing.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

private class AutoMoreResetCollector(
    private val suppressAutoMore: MutableState<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) suppressAutoMore.value = false
    }
}
