/*
 * Ties one topic to a removal callback, so invoking it passes that topic to onRemove.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuTopicInfo

private class RemoveTopicAction(
    private val onRemove: (HupuTopicInfo) -> Unit,
    private val t: HupuTopicInfo
) : () -> Unit {
    override fun invoke() {
        onRemove(t)
    }
}
