/*
 * Collects back gesture events and discards every one.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/** 不处理返回手势事件的占位采集器。 */
internal object NoOpBackEventCollector : FlowCollector<BackEventCompat> {
    /**
     * The empty body leaves back progress without any effect.
     */
    @Suppress("UNUSED")
    override suspend fun emit(value: BackEventCompat) {}
}
