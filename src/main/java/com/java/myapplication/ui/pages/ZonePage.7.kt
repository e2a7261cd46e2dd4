package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.SortTab
import com.java.myapplication.ui.components.Chip
import com.java.myapplication.ui.components.HupuIcons
import com.java.myapplication.ui.components.normalizeCover

/** 收藏专区作为第一个标签，其后为各分类。 */
private fun LazyListScope.cateBarRow(
    showFav: Boolean,
    categories: List<HupuCategory>,
    selected: String,
    onFavClick: () -> Unit,
    onSelect: (String) -> Unit,
) {
    if (showFav) {
        // This key doubles as the selection sentinel, so the star chip is highlighted only when
        // selected equals it, and a category with that cateId would collide.
        item(key = "__fav_topics__") {
            // The star chip calls onFavClick rather than onSelect, so changing the selection is
            // left to the caller.
            Chip("收藏专区", null, HupuIcons.starRate, selected == "__fav_topics__", onFavClick)
        }
    }
    // Lazy list keys must be unique, so a duplicate cateId, or one equal to the favourites key,
    // throws at composition.
    items(categories.size, key = { categories[it].cateId }) { i ->
        val c = categories[i]
        Chip(c.name, null, HupuIcons.spa, c.cateId == selected) { onSelect(c.cateId) }
    }
}

/** 话题格子：圆形logo + 名称 + 热度。 */
@Composable
private fun TopicCell(info: HupuTopicInfo, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AsyncImage(
            model = normalizeCover(info.logo),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(56.dp).clip(CircleShape))
        Spacer(Modifier.height(8.dp))
        // One line with ellipsis keeps long names from growing the cell height.
        Text(info.name, maxLines = 1, overflow = TextOverflow.Ellipsis,
            fontSize = 13.sp, fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center)
        // A blank hotText drops both the spacer and the line, so cells without heat are shorter
        // than their neighbours.
        if (info.hotText.isNotBlank()) {
            Spacer(Modifier.height(2.dp))
            Text(info.hotText + " 热度", fontSize = 11.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/* ZonePage 中各状态的 setter。 */
private fun setCategories(s: MutableState<List<HupuCategory>>, v: List<HupuCategory>) { s.value = v }
private fun setSelectedIndex(s: MutableIntState, v: Int) { s.intValue = v }
private fun setSelectedCate(s: MutableState<String>, v: String) { s.value = v }
/**
 * These setters take non-null values, so they can set the topic or thread but never clear it back
 * to null.
 */
private fun setTopicInfo(s: MutableState<HupuTopicInfo?>, v: HupuTopicInfo) { s.value = v }
private fun setKeyword(s: MutableState<String>, v: String) { s.value = v }
private fun setSortTabs(s: MutableState<List<SortTab>>, v: List<SortTab>) { s.value = v }
private fun setSortIndex(s: MutableIntState, v: Int) { s.intValue = v }
private fun setSortKey(s: MutableState<String>, v: String) { s.value = v }
private fun setThread(s: MutableState<HupuThread?>, v: HupuThread) { s.value = v }
private fun setPageIndex(s: MutableIntState, v: Int) { s.intValue = v }
