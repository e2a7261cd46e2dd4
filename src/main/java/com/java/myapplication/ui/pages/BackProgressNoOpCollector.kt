/*
 * Collects back-gesture events and discards each one, so collecting only drains the flow.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

private object BackProgressNoOpCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
