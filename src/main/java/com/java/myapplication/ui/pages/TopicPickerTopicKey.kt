/*
 * Turns a key function over topics into an (Int) -> Any that resolves the topic by position first.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

/**
 * 话题列表的 key：按下标取出话题，再交给 [key] 计算 item key。
 */
internal class TopicPickerTopicKey(
    private val key: (HupuTopicInfo) -> Any,
    private val items: List<HupuTopicInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
