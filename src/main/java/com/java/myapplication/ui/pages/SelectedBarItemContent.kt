/*
 * Draws one entry of the selected-topics bar as a pill with a round logo, the name and a close
 * icon. The caller owns the drag state: draggingIndex marks which position is lifted and
 * dragOffset holds its horizontal shift, and this item only reads them to restyle itself. When
 * removable is true, tapping the pill calls onRemove with its entry. When it is false, taps are
 * ignored and the icon is dimmed.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.ui.components.normalizeCover

/**
 * 选中池条目（drag 中即顶层浮起）
 */
@Composable
internal fun LazyItemScope.SelectedBarItem(
    items: List<HupuTopicInfo>,
    index: Int,
    dark: Boolean,
    removable: Boolean,
    draggingIndex: MutableState<Int?>,
    dragOffset: MutableFloatState,
    onRemove: (HupuTopicInfo) -> Unit
) {
    // index must be a valid position in items, or this lookup throws.
    val info = items[index]
    // Dragging is matched by position, not by entry, so the lifted look belongs to whichever item
    // currently sits at draggingIndex.
    val isBeingDragged = draggingIndex.value == index
    
    // Raising the zIndex draws the dragged pill above its neighbours while it slides over them.
    Row(
        modifier = Modifier
            .zIndex(if (isBeingDragged) 1f else 0f)
            .graphicsLayer {
                // Only the dragged item is changed; the others keep the layer defaults of zero
                // offset, scale 1 and full alpha.
                if (isBeingDragged) {
                    // The offset is applied at draw time, so the list layout does not change while
                    // the drag moves.
                    translationX = dragOffset.floatValue
                    scaleX = 1.1f
                    scaleY = 1.1f
                    // shadowElevation is given in pixels, so 8.dp is converted inside the
                    // density-aware layer scope.
                    shadowElevation = 8.dp.toPx()
                    alpha = 0.9f
                }
            }
            .animateItem()
            .clip(RoundedCornerShape(999.dp))
            .background(
                if (isBeingDragged) MaterialTheme.colorScheme.primaryContainer
                else if (dark) Color.White.copy(alpha = 0.075f)
                else Color.Black.copy(alpha = 0.045f)
            )
            .border(
                0.6.dp,
                if (dark) Color.White.copy(alpha = 0.06f) else Color.Black.copy(alpha = 0.03f),
                RoundedCornerShape(999.dp)
            )
            .clickable(enabled = removable) { onRemove(info) }
            .padding(start = 10.dp, top = 6.dp, end = 8.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo URL goes through normalizeCover before loading and is cropped into a 24 dp
        // circle.
        AsyncImage(
            model = info.logo.normalizeCover(),
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape),
            contentScale = ContentScale.Crop
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = info.name,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            maxLines = 1
        )
        Spacer(Modifier.width(2.dp))
        // The icon has no click handler of its own: the pill's clickable handles removal. When
        // removal is off, the tint drops to 30% alpha.
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = "移除",
            modifier = Modifier.size(16.dp),
            tint = if (removable) MaterialTheme.colorScheme.onSurfaceVariant
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(
                alpha = 0.3f
            )
        )
    }
}
