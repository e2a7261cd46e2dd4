/*
 * Turns a key function over categories into an (Int) -> Any that resolves the category by position
 * first.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCategory

/**
 * 分区列表的 key：按下标取出分区，再交给 [key] 计算 item key。
 */
internal class TopicPickerCategoryKey(
    private val key: (HupuCategory) -> Any,
    private val items: List<HupuCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
