/*
 * Draws one topic row for each lazy-list index. The row's selected and locked flags come from the
 * shared selected list, and its remembered toggle action holds the topic plus the selected,
 * hotHidden and limitHintTick states.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.java.myapplication.data.HupuTopicInfo

/**
 * 话题列表的 item 内容：
 * - 按 url 判断该话题是否已选；只剩一个已选时锁定该行；
 * - 切换动作用 remember(topic) 缓存，再交给 [TopicPickRow]。
 */
internal class TopicPickerTopicItem(
    private val items: List<HupuTopicInfo>,
    private val onlyOneLeft: Boolean,
    private val selected: MutableState<List<HupuTopicInfo>>,
    private val hotHidden: MutableState<Boolean>,
    private val limitHintTick: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val topic = items[index]
        // Topics are matched by url rather than by whole-object equality, so another instance with
        // the same url still counts as selected.
        val isSelected = selected.value.any { it.url == topic.url }
        // Unselected rows can always be toggled; the lock applies only to a selected row while
        // onlyOneLeft is true.
        val locked = onlyOneLeft && isSelected
        val onToggle = remember(topic) {
            ToggleTopicAction(topic, hotHidden, selected, limitHintTick)
        }
        TopicPickRow(
            topic = topic,
            isSelected = isSelected,
            onToggle = onToggle,
            locked = locked,
        )
    }
}
