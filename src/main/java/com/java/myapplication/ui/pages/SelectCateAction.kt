/*
 * Click action that records this category's id as the selected category id in shared state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi

internal class SelectCateAction(
    private val cate: HupuPostApi.Cate,
    private val cateId: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        cateId.value = cate.id
    }
}
