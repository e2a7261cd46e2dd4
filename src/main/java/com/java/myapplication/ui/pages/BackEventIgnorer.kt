/*
 * Collects back gesture events and drops each one, so collecting with it changes nothing.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

private object BackEventIgnorer : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Intentionally ignored.
    }
}
