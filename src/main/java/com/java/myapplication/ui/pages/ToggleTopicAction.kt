package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuTopicInfo

/** 切换主题点击。*/
internal class ToggleTopicAction(
    private val info: HupuTopicInfo,
    private val hotHidden: MutableState<Boolean>,
    private val selected: MutableState<List<HupuTopicInfo>>,
    private val limitHintTick: MutableIntState
) : () -> Unit {
    override fun invoke() {
        // Holds its inputs so one instance can serve as a click callback; toggleTopic does all the
        // work.
        hotHidden.toggleTopic(selected, limitHintTick, info)
    }
}
