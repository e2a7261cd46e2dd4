/*
 * Implements a FlowCollector for BackEventCompat values that ignores every emitted event.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/**
 * No-op collector for [BackEventCompat] flows.
 */
object BackEventNoOpCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(backEvent: BackEventCompat) = Unit
}
