/*
 * Binds one topic to the page's shared state as a no-argument function object, so it can be passed
 * wherever a () -> Unit callback is expected.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.SortTab

/**
 * It holds the state holders themselves, so invoke sees their values at call time.
 */
internal class ZonePageOpenTopicAction(
    private val topicInfo: HupuTopicInfo,
    private val topicSorts: SnapshotStateMap<String, List<SortTab>>,
    private val selectedSort: MutableState<String?>,
    private val overlayClosing: MutableState<Boolean>,
    private val topicEntered: MutableState<Boolean>,
    private val openedTopic: MutableState<HupuTopicInfo?>,
) : () -> Unit {
    override fun invoke() {
        openTopic(topicSorts, selectedSort, overlayClosing, topicEntered, openedTopic, topicInfo)
    }
}
