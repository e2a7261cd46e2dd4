/*
 * Collects back-gesture progress events and ignores each one, doing nothing on emit.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

private data object OnboardingBackCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
