package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/**
 * Drops each back event without touching state, unlike the progress snapper.
 */
private object BackEventIgnorer : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Intentionally ignored.
    }
}
