/*
 * Draws one selectable topic row for a lazy list. Each call reads the topic at the given index and
 * compares its topicId with the selected id passed in at construction. That one flag drives the
 * row's tinted background, its text color and weight, and a trailing check icon. Clicks go through
 * a TopicSelectAction built from the onSelect callback and the topic, and remembered for that
 * pair.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.java.myapplication.data.HupuTopicInfo

/**
 * selectedTopicId is held as a plain value rather than the MutableState the category chips use, so
 * the highlight reflects only the id given when this instance was built.
 */
class ForumTopicItem(
    private val items: List<HupuTopicInfo>,
    private val selectedTopicId: String?,
    private val onSelect: (String?) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val info = items[index]
        val isSelected = info.topicId == selectedTopicId
        // Clip comes before background and clickable, so the tint and the click feedback stay
        // inside the 12dp rounded corners. Padding comes last, so the inner spacing is part of the
        // clickable area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(
                    if (isSelected)
                        MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
                    else
                        Color.Transparent
                )
                .clickable(onClick = remember(onSelect, info) { TopicSelectAction(onSelect, info) })
                .padding(horizontal = 10.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the name the width left over, and it is cut to one ellipsized line,
            // which leaves room for the 18dp check icon.
            Text(
                text = info.name,
                modifier = Modifier.weight(1f),
                color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                fontSize = 15.sp,
                fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (isSelected) {
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}
