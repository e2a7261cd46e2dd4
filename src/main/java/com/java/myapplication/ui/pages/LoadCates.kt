/*
 * Stores fetched categories and, only when nothing is selected yet, picks a default; if the fetch
 * throws, neither state changes.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi

internal suspend fun loadCates(
    cates: MutableState<List<HupuPostApi.Cate>>,
    cateId: MutableState<Int?>,
) {
    val loaded = HupuPostApi.cates()
    cates.value = loaded
    // The emptiness check makes first() safe when every name has that prefix.
    if (cateId.value == null && cates.value.isNotEmpty()) {
        // Prefer the first category whose name doesn't start with "我的".
        cateId.value = (cates.value.firstOrNull { !it.name.startsWith("我的") } ?: cates.value.first()).id
    }
}
