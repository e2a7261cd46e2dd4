/*
 * Renders one subject card by index and passes both the subject and item callbacks straight
 * through.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuCommonSubject
import com.java.myapplication.data.HupuScoreItem

/** 专题 [androidx.compose.foundation.lazy.items] 每卡 content lambda。 */
@Composable
internal fun LazyItemScope.CommonSubjectsFeedItemContent(
    items: List<HupuCommonSubject>,
    index: Int,
    onOpenSubject: (HupuCommonSubject) -> Unit,
    onOpenItem: (HupuScoreItem) -> Unit,
) {
    // The index must be below items.size, so index and list must describe the same collection.
    val subject = items[index]
    // Unlike the hot-list row, no callback is wrapped in remember here. The card receives both
    // callbacks unchanged.
    CommonSubjectCard(
        subject = subject,
        onOpenSubject = onOpenSubject,
        onOpenItem = onOpenItem,
    )
}
