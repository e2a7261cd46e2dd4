package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector of back events that discards each one without reading its progress.
 */
private object PlayerDetailBackCollector4 : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
