/*
 * Drains a flow of back events, discarding every event it receives.
 */
package com.java.myapplication.ui.components

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object BackEventCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
