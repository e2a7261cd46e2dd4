/*
 * A flow collector that takes each back event and discards it.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object BackEventIgnorer3 : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
