/*
 * Hands a topic's topicId to a selection callback when invoked.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

internal class TopicSelectAction(
    private val onSelect: (String?) -> Unit,
    private val info: HupuTopicInfo
) : () -> Unit {
    override fun invoke() {
        // The callback accepts a nullable String.
        onSelect(info.topicId)
    }
}
