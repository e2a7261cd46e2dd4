/*
 * Renders one row of text tabs for choosing a sort order. A tab is marked when its url equals
 * selectedKey, and taps report that url back through onSelect. Each tab is a column with a label
 * above a short bar, so selected and unselected tabs take the same height and the row does not
 * shift when the selection changes.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.SortTab

/** 排序栏：一排文字 tab，选中项加粗并带下划短条；总高 [SORT_BAR_TOTAL_HEIGHT]（默认留白时）。 */
@Composable
fun SortBar(
    tabs: List<SortTab>,
    selectedKey: String,
    modifier: Modifier = Modifier,
    horizontalPadding: Dp = 16.dp,
    verticalPadding: Dp = 4.dp,
    tabSpacing: Dp = 24.dp,
    onSelect: (String) -> Unit,
) {
    // The row is fixed at 36dp inside the vertical padding; with the default 4dp above and below,
    // that gives 36 + 8 = 44dp, which matches SORT_BAR_TOTAL_HEIGHT.
    Row(
        modifier.fillMaxWidth().padding(horizontal = horizontalPadding, vertical = verticalPadding).height(36.dp),
        horizontalArrangement = Arrangement.spacedBy(tabSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tabs.forEach { tab ->
            val on = tab.url == selectedKey
            Column(
                Modifier.clickable(interactionSource = null, indication = null, role = Role.Tab) { onSelect(tab.url) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    tab.title,
                    color = if (on) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
                )
                Spacer(Modifier.height(3.dp))
                // The bar is always laid out and only its color changes, so selecting a tab never
                // moves the text. RoundedCornerShape(50) rounds the corners by 50 percent, which
                // turns the 14×3dp bar into a pill.
                Box(
                    Modifier.width(14.dp).height(3.dp).clip(RoundedCornerShape(50))
                        .background(if (on) MaterialTheme.colorScheme.primary else Color.Transparent)
                )
            }
        }
    }
}
