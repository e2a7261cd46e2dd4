/*
 * Renders the grid cell for one topic by index and builds its click handler from the shared state
 * holders given to the constructor. A click records the current sort for that topic, clears the
 * closing flag, marks a topic as entered and publishes it as the opened topic.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuTopicInfo

private class TopicItemContent(
  private val items: List<HupuTopicInfo>,
  private val topicSorts: SnapshotStateMap<Any?, Any?>,
  private val selectedSort: MutableState<Any?>,
  private val overlayClosing: MutableState<Boolean>,
  private val topicEntered: MutableState<Boolean>,
  private val openedTopic: MutableState<HupuTopicInfo?>
) {
  @Composable
  operator fun invoke(scope: LazyGridItemScope, index: Int) {
    val topic = items[index]
    TopicCell(
          topic,
          onClick = remember(topic) {
            {
              // Stored as the sort's string form, so a null selection is saved as the text "null".
              topicSorts[topic.topicId] = selectedSort.value.toString()
              overlayClosing.value = false
              topicEntered.value = true
              openedTopic.value = topic
            }
          }
        )
  }
}
