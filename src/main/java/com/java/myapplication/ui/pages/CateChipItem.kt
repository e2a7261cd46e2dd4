/*
 * Draws one category chip for a lazy list index and marks it selected when the shared cateId state
 * holds that category's id. Clicks go to a remembered SelectCateAction built from the category and
 * that state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.java.myapplication.ui.components.Chip

// cates 行项: 捕获参数的类实现
internal class CateChipItem(
    private val items: List<com.java.myapplication.data.HupuPostApi.Cate>,
    private val cateId: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val cate = items[index]
        val name = cate.name
        // Reading cateId.value during composition makes the chip recompose whenever the selection
        // changes.
        val selected = cateId.value == cate.id
        val onClick = remember(cate) { SelectCateAction(cate, cateId) }
        Chip(
            label = name,
            selected = selected,
            onClick = onClick,
        )
    }
}
