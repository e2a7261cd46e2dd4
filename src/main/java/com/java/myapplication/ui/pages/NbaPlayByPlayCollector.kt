package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class NbaPlayByPlayCollector<T>(private val headOffset: Int, private val baselineCount: MutableIntState, private val atBottom: MutableState<Boolean>) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val lastReal = value.first
        val count = value.second
        val real = lastReal - headOffset
        // A new real count only records the baseline. atBottom is recomputed only once the count
        // repeats, e.g. lastReal 50 needs count at least 48.
        if (real == baselineCount.intValue) {
            atBottom.value = count >= lastReal - 2
        } else {
            baselineCount.intValue = real
        }
    }
}
