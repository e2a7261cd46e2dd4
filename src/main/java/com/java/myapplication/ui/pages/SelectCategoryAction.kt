/*
 * A click handler that toggles the shared category selection, storing the category's cateId or
 * clearing it.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuCategory

/** 点击分类：再次点击已选分类则取消选择。*/
internal class SelectCategoryAction(
    private val category: HupuCategory,
    private val selectedCate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The check compares by cateId, so any category with the same id counts as already
        // selected.
        selectedCate.value =
            if (selectedCate.value == category.cateId) null
            else category.cateId
    }
}
