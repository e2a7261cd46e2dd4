/*
 * Collects predictive back events with an empty body, so the flow is drained with no effect.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/**
 * predictive back 收集器，忽略收到的事件。
 */
internal object TopicPickerBackCollector : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) {}
}
