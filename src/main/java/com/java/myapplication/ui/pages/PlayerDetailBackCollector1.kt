package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/**
 * Back-event collector that drops every event, so collecting a back flow with it changes nothing.
 */
internal object PlayerDetailBackCollector1 : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
