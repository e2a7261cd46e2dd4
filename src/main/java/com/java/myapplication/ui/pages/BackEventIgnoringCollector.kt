package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat

import kotlinx.coroutines.flow.FlowCollector

/**
 * Discards every event, so collecting just waits until the flow completes.
 */
internal object BackEventIgnoringCollector : FlowCollector<BackEventCompat> {

    override suspend fun emit(value: BackEventCompat) = Unit
}
