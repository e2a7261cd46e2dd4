/*
 * Suspends until the back-event flow completes, then calls onFinish.
 */
package com.java.myapplication.ui.pages

import androidx.activity.BackEventCompat
import kotlinx.coroutines.flow.Flow

// 收集完返回手势事件后关闭弹层。
private suspend fun collectBackEvents(
    events: Flow<BackEventCompat>,
    onFinish: () -> Unit,
) {
    events.collect(BackEventCollector)
    // Skipped if collection throws or is cancelled.
    onFinish()
}
