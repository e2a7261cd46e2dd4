/*
 * Back-event collector that discards every event it receives and changes nothing.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object DqRankBackNoOp : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
