/*
 * Click handler that toggles the shared selected category id for one category.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState

import com.java.myapplication.data.HupuCategory

internal class CategorySelectAction(
    private val category: HupuCategory,
    private val selectedCateState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val currentCateId = selectedCateState.value
        // Clicking the already selected category clears it to null; otherwise its cateId replaces
        // any earlier choice.
        selectedCateState.value = if (currentCateId == category.cateId) null else category.cateId
    }
}
