/*
 * Handles a tap on a topic. The action forwards to toggleTopic, whose receiver flag says whether
 * hot posts are hidden. It adds or removes the topic in the selected list and saves the new list
 * through HupuPrefs. Entries are matched by url, so duplicates by url cannot be added.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuTopicInfo

/** 切换主题点击。*/
internal class ToggleTopicAction(
    private val info: HupuTopicInfo,
    private val hotHidden: MutableState<Boolean>,
    private val selected: MutableState<List<HupuTopicInfo>>,
    private val limitHintTick: MutableIntState
) : () -> Unit {
    override fun invoke() {
        hotHidden.toggleTopic(selected, limitHintTick, info)
    }
}

/** 选/移一个频道；热帖已隐藏时最后一个频道不可移除，满 20 个时 limitHintTick 加一。 */
internal fun MutableState<Boolean>.toggleTopic(
    selected: MutableState<List<HupuTopicInfo>>,
    limitHintTick: MutableIntState,
    info: HupuTopicInfo,
) {
    // 边界：热帖已隐藏且只剩 1 个自定义频道时，锁住它的移除入口
    if (value && selected.value.size == 1 && selected.value.any { it.url == info.url }) return
    val list = selected.value
    // Removal comes before the size check, so a full list can still shrink.
    if (list.any { it.url == info.url }) {
        val rest = list.filter { it.url != info.url }
        selected.value = rest
        HupuPrefs.saveHomeTopics(rest)
    } else if (list.size < 20) {
        val newList = list + info
        selected.value = newList
        HupuPrefs.saveHomeTopics(newList)
    } else {
        // 满 20 个，再选不允许 → 触发提示
        limitHintTick.intValue++
    }
}
