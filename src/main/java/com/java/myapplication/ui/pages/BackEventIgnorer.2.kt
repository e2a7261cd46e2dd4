package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat

import kotlinx.coroutines.flow.FlowCollector

/**
 * Discards every back event, so collecting with it only waits for the flow to end.
 */
internal object BackEventIgnorer : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
