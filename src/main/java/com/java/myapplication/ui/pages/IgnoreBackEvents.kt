/*
 * Drains a flow of back events by accepting each one and doing nothing with it.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/** BackEventCompat 的空 Flow 收集器 —— 不做任何事。 */
private object IgnoreBackEvents : FlowCollector<BackEventCompat> {
    override suspend fun emit(value: BackEventCompat) = Unit
}
