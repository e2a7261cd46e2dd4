package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class NbaPlayByPlayCollector<T>(private val headOffset: Int, private val baselineCount: MutableIntState, private val atBottom: MutableState<Boolean>) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val itemCount = value.first
        val lastVisible = value.second
        val real = itemCount - headOffset
        // A new real count only records the baseline. atBottom is recomputed only once the count
        // repeats, e.g. itemCount 50 needs lastVisible at least 48.
        if (real == baselineCount.intValue) {
            atBottom.value = lastVisible >= itemCount - 2
        } else {
            baselineCount.intValue = real
        }
    }
}
