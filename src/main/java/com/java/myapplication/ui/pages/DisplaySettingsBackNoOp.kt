/*
 * Back-event collector that ignores every event, so predictive back gestures change nothing.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object DisplaySettingsBackNoOp : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
