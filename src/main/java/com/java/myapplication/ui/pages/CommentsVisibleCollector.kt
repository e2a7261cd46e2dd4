/*
 * Copies each Boolean emitted by a flow into a Compose state, so readers of that state recompose
 * with the latest visibility value.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

private class CommentsVisibleCollector(
    private val commentsVisibleState: MutableState<Boolean>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        commentsVisibleState.value = value
    }
}
