/*
 * Renders one row of a lazy tag list as a toggleable entry. The row takes the tag at the given
 * index and counts it as selected when its id is in the selected ids. Clicking passes that tag to
 * the toggle callback. Selection changes the background tint, the name's color and weight, and the
 * trailing mark. The post count appears only when it is positive.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.HupuPostApi

// 主题标签选择条目组件
internal class TagPickerSheetItemContent(
    private val items: List<HupuPostApi.Tag>,
    private val selectedIds: List<Int>,
    private val onToggle: (HupuPostApi.Tag) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws.
        val t = items[index]
        // Linear search over the selected ids, e.g. tag id 7 with selected ids [3, 7] makes the
        // row selected.
        val sel = selectedIds.contains(t.id)
        // Clip comes before background and clickable so the tint and the click ripple stay inside
        // the rounded corners; padding comes last so the whole padded area responds to clicks.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (sel) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f) else Color.Transparent
                )
                .clickable { onToggle(t) }
                .padding(horizontal = 10.dp, vertical = 11.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the name take the remaining width and ellipsize, so the count and the
            // mark stay visible.
            Text(
                "#${t.name}",
                Modifier.weight(1f),
                color = if (sel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (sel) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // e.g. tnum 0 hides both the count and its spacer, while 12 shows "12帖".
            if (t.tnum > 0) {
                Text(
                    "${t.tnum}帖",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp
                )
                Spacer(Modifier.width(8.dp))
            }
            Text(
                if (sel) "✓" else "＋",
                color = if (sel) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 15.sp
            )
        }
    }
}
