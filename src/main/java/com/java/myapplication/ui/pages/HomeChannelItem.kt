/*
 * Renders one home-channel topic as a check row whose click toggles it in the shared selection.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.java.myapplication.data.HupuTopicInfo

private class HomeChannelItem(
    private val items: List<*>,
    private val selected: MutableState<List<HupuTopicInfo>>,
) {
    @Composable
    fun LazyItemScope.HomeChannelItemContent(index: Int) {
        val info = items[index] as HupuTopicInfo
        // Selection is matched by url, not by object identity.
        val isOn = selected.value.any { it.url == info.url }
        // Blank names fall back to desc, and the click handler is rebuilt only when isOn or info
        // changes.
        CheckRow(
            info.name.ifBlank { info.desc },
            null,
            isOn,
            onClick = remember(isOn, info) { HomeChannelToggle(isOn, info, selected) },
        )
        Hairline()
    }
}
