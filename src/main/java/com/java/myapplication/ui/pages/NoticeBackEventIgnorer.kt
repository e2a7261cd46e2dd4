/*
 * Discards every predictive back event it is handed, so collecting with it changes no state.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

internal object NoticeBackEventIgnorer : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {
        // Intentionally ignored.
    }
}
