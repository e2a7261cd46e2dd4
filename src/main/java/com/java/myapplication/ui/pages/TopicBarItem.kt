/*
 * Draws one topic chip for a lazy list index, taking the topic from items, its cover from
 * normalizeCover and its selected state from matching urls.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.normalizeCover

internal class TopicBarItem(private val items: List<HupuTopicInfo>, private val selected: String, private val onSelect: (String) -> Unit) : @Composable (LazyItemScope, Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    // The index must be within items.
    val topic = items[index]
    val name = topic.name
    val cover = normalizeCover(topic.logo)
    // Selection is matched on url, not name: with selected "a" and topic.url "a", the chip shows
    // as selected.
    val isSelected = selected == topic.url
    // The click action is built with onSelect and this topic.
    Chip(name, cover, selected = isSelected, onClick = TopicUrlSelectAction(onSelect, topic))
  }
}
