package com.java.myapplication.ui.pages

/** Discards predictive back events without reacting to them. */
internal object NbaRankOverlayIgnoreBack : kotlinx.coroutines.flow.FlowCollector<androidx.activity.BackEventCompat> {
    /**
     * Consumes each back event and does nothing, so gesture progress never moves the overlay.
     */
    override suspend fun emit(value: androidx.activity.BackEventCompat) = Unit
}
