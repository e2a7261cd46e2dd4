/*
 * Collects back events and drops each one, so the flow is consumed with no effect.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

private object BackEventNoOpCollector1 : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
