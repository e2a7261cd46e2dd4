/*
 * Maps a lazy-list index to a key by applying the key function to the topic at that position.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

class ForumTopicItemKey(
    private val key: (HupuTopicInfo) -> Any,
    private val items: List<HupuTopicInfo>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
