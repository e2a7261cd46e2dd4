/*
 * Ignores every back-gesture event on the sort page, so collecting with it changes nothing.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.FlowCollector

/** DefaultSortPage 返回手势事件的空收集器（忽略事件）。 */
internal object DefaultSortBackNoOp : FlowCollector<BackEventCompat> {
    /**
     * Returns at once; the event is neither stored nor passed on.
     */
    override suspend fun emit(value: BackEventCompat) = Unit
}
