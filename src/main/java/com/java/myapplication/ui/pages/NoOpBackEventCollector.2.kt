package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat

import kotlinx.coroutines.flow.FlowCollector

internal object NoOpBackEventCollector : FlowCollector<BackEventCompat> {
    /**
     * Discards every back event, so gesture progress drives nothing.
     */
    override suspend fun emit(event: BackEventCompat) = Unit
}
