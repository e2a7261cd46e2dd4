/*
 * Renders one tappable player row in a lazy list, holding the full list, the selected name, the
 * selection callback and column headers as state shared by every row. The list invokes the object
 * with its item scope and an index. The row compares that player's name with the selection to tint
 * its background and name, and a tap passes the player to onSelect, so selection state stays with
 * the caller. The caption joins position with a value that nbaCellOf looks up from cols.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.java.myapplication.data.NbaPlayerRow

// One selectable player row of the picker sheet list: name plus "position · points".
class NbaPlayerPickerItem(
    val items: List<NbaPlayerRow>,
    val selected: String,
    val onSelect: (NbaPlayerRow) -> Unit,
    val cols: List<String>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or the lookup throws.
        val p = items[index]
        // Selection is matched by name only, so two players with the same name both highlight.
        val isSelected = p.name == selected
        // The outer padding comes before clip and clickable, so the highlight and tap area are
        // inset, and the text sits 16 + 12 = 28 dp from the row edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 2.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.10f) else Color.Transparent)
                .clickable { onSelect(p) }
                .padding(horizontal = 12.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                text = p.name,
                modifier = Modifier.weight(1f),
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
            )
            // The suffix is added only to a non-blank value, and blank parts are dropped, so a
            // lone position shows without a dangling " · ".
            val sub = listOf(p.pos, nbaCellOf(p, cols, "得分").let { if (it.isBlank()) it else it + "分" }).filter { it.isNotBlank() }.joinToString(" · ")
            Text(
                maxLines = 1,
                text = sub,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )
        }
    }
}
