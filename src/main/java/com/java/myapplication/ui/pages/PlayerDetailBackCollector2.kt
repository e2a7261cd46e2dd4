package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/**
 * Private back-event collector whose emit ignores each value and returns Unit straight away.
 */
private object PlayerDetailBackCollector2 : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
