package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat

import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回手势事件的空收集器：忽略每次 emit。
 */
internal val BackEventIgnoringCollector = object : FlowCollector<BackEventCompat> {
    // Each event is discarded and collection keeps running normally.
    override suspend fun emit(value: BackEventCompat) { /* swallow */ }
}
