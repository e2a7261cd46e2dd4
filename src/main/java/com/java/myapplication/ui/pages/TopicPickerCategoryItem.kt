/*
 * Draws one chip for each lazy-list index. The chip is selected when its cateId matches the shared
 * selectedCate value, and its click action holds both the category and that state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.java.myapplication.data.HupuCategory
import com.java.myapplication.ui.components.Chip

/**
 * 分区列表的 item 内容：
 * - 按下标取出分区，与当前选中分区比较得到 selected；
 * - chip 点击动作用 remember(cate) 缓存，再交给 Chip 渲染。
 */
internal class TopicPickerCategoryItem(
    private val items: List<HupuCategory>,
    private val selectedCate: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cate = items[index]
        // Reading selectedCate.value here makes this item recompose whenever the selection
        // changes.
        val selected = selectedCate.value == cate.cateId
        // The action is keyed on cate, so it is rebuilt only when a different category lands at
        // this index, not on every selection change.
        val chipAction = remember(cate) {
            SelectCategoryAction(cate, selectedCate)
        }
        Chip(
            label = cate.name,
            selected = selected,
            onClick = chipAction,
        )
    }
}
