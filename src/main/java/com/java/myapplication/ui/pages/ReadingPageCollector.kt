/*
 * Collects reading-page numbers into state, skipping zero or negative values so the last real page
 * is kept.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

    internal class ReadingPageCollector(val readingPageTop: MutableState<Int>) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            if (value > 0) readingPageTop.value = value
        }
    }
