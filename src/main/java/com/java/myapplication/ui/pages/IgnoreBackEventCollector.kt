/*
 * Collects back-gesture progress events and discards each one without any effect.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

object IgnoreBackEventCollector : FlowCollector<BackEventCompat> {

    override suspend fun emit(value: BackEventCompat) {}
}
