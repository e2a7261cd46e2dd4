/*
 * Draws one row of a selectable list of (id, name) pairs, where the row whose id equals current is
 * marked as selected. Content is a LazyItemScope extension, so it is called from inside a lazy
 * list's item block with that item's index. Tapping a row reports its id, not its index, through
 * onPick.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PickerItemContent(
    private val items: List<Pair<Int, String>>,
    private val current: Int,
    private val onPick: (Int) -> Unit,
) {
    /**
     * index must be within items, or items[index] throws.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val (id, name) = items[index]
        val selected = id == current
        // Clipping comes before background and clickable so the highlight and ripple keep the
        // rounded corners; padding comes after clickable so the padded area also takes taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (selected) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
                    else Color.Transparent
                )
                .clickable { onPick(id) }
                .padding(horizontal = 12.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = name,
                modifier = Modifier.weight(1f),
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
            if (selected) {
                Text("✓", color = MaterialTheme.colorScheme.primary, fontSize = 15.sp)
            }
        }
    }
}
