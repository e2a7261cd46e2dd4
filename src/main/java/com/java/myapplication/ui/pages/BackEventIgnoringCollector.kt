package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat

import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回手势事件的空收集器：忽略每次 emit。
 */
// Each event is discarded and collection keeps running normally.
/**
 * Discards every event, so collecting just waits until the flow completes.
 */
internal object BackEventIgnoringCollector : FlowCollector<BackEventCompat> {

    override suspend fun emit(value: BackEventCompat) = Unit
}
