/*
 * Draws one topic row for a lazy list index inside a rounded, clickable row: an optional logo, the
 * name with an optional one-line description, and an optional post count. The row is tinted when
 * its topic id equals selectedTopicId. That id is a plain value fixed at construction, so the
 * highlight changes only when a new TopicRowItem is built. Clicks go to a remembered
 * SelectTopicAction holding the topic and the pickedTopic state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

// topics 行项: 捕获参数的类实现
internal class TopicRowItem(
    private val items: List<com.java.myapplication.data.HupuPostApi.Topic>,
    private val selectedTopicId: Int?,
    private val pickedTopic: MutableState<com.java.myapplication.data.HupuPostApi.Topic?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val topic = items[index]
        val id = topic.id
        val selected = selectedTopicId == id
        // Selected rows get the primary container colour at 40% opacity, while other rows stay
        // transparent and show whatever lies behind the list.
        val rowBg = if (selected) {
            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
        } else {
            Color.Transparent
        }
        // Keyed on topic, so the same action object survives recomposition and is rebuilt only
        // when the topic at this index changes, while pickedTopic is captured but is not a key.
        val onClick = remember(topic) { SelectTopicAction(topic, pickedTopic) }
        // Modifier order matters here. Clip comes before background so the tint gets rounded
        // corners, and before clickable so the ripple stays inside that shape. Padding comes last
        // so the padded area is still clickable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(rowBg)
                .clickable(onClick = onClick)
                .padding(horizontal = 10.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 有 logo 时才显示图标
            topic.logo?.let { logoUrl ->
                AsyncImage(
                    model = logoUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentScale = ContentScale.Crop,
                )
                // The Spacer sits inside the let, so the gap disappears together with the logo.
                Spacer(Modifier.width(10.dp))
            }
            // weight(1f) gives this column all leftover width, so the count keeps its natural size
            // on the right and long names are ellipsized instead of pushing it out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = topic.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // desc/count 为空或空白时不显示
                topic.desc?.takeIf { !it.isBlank() }?.let { desc ->
                    Text(
                        text = desc,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // 帖子数
            topic.count?.takeIf { !it.isBlank() }?.let { count ->
                Spacer(Modifier.width(8.dp))
                // A count of "12" shows as "12帖", and a null, empty or blank count hides both this
                // text and its spacer.
                Text(
                    text = "${count}帖",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
