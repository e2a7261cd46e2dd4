/*
 * Shows a scrolling feed of threads. FeedList filters the loaded threads by keywords and the
 * blacklist, and asks for more when the last visible item is within three of the end. It draws
 * each row through FeedListItemContent. FeedItem renders one thread as a rounded card with an
 * optional 16:9 cover and topic, light and reply counts. The list state lives inside key(dataSig),
 * so a new sort or category starts with fresh state at the top.
 */
package com.java.myapplication.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuBlacklist
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuThread

/**
 * 帖子信息流：[hasImage] 时有封面的帖子用大图卡片；滑近底部且 [hasMore] 时调用 [onLoadMore]。
 * [dataSig] 变化（换了排序 / 分类）时列表回到顶部。
 */
@Composable
fun FeedList(
    threads: List<HupuThread>,
    hasImage: Boolean,
    hasMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    dataSig: String,
    headerPadding: Dp = 0.dp,
    onClickThread: ((HupuThread) -> Unit)? = null,
) {
    // 标题、分区关键词过滤与黑名单（设置「过滤与屏蔽」），只作用于已加载的条目。
    val filterVersion = HupuPrefs.filterVersion
    // Reading both versions here makes the filtered list recompute whenever filter or blacklist
    // settings change, not only when threads change.
    val blacklistVersion = HupuPrefs.blacklistVersion
    val shown = remember(threads, filterVersion, blacklistVersion) {
        // Keyword filtering runs first, then threads by blacklisted authors are pruned.
        HupuBlacklist.pruneByAuthor(HupuFilter.filterThreads(threads, HupuPrefs.loadFilterKeywords()), HupuPrefs.loadBlacklist()) { it.author }
    }
    // Changing dataSig discards everything remembered inside, including the scroll position.
    key(dataSig) {
        val state = rememberLazyListState()
        // Lets the effect call the newest onLoadMore without restarting when the lambda changes.
        val loadMore by rememberUpdatedState(onLoadMore)
        val nearEnd by remember {
            // With 20 items, a last visible index of 17 already counts as near the end. An empty
            // list also counts, since 0 >= -3. totalItemsCount includes the loading row.
            derivedStateOf { (state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= state.layoutInfo.totalItemsCount - 3 }
        }
        // shown.size is a key, so after a page arrives the check runs again and loads another page
        // if the list still ends near the viewport.
        LaunchedEffect(nearEnd, hasMore, loadingMore, shown.size) {
            if (nearEnd && hasMore && !loadingMore) loadMore()
        }
        // Rebuilt only when the shown list, card mode or click handler changes.
        val content = remember(shown, hasImage, onClickThread) { FeedListItemContent(shown, hasImage, onClickThread) }
        LazyColumn(
            Modifier.fillMaxSize(),
            state = state,
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = headerPadding + 8.dp, bottom = 120.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            items(
                shown.size,
                key = FeedListKeyMapper({ (it as HupuThread).tid }, shown).let { m -> { i: Int -> m(i) ?: i } },
                contentType = FeedListContentTypeMapper(FeedListDefaultContentType, shown),
            ) { i -> content(this, i) }
            // The progress row sits after the threads and counts toward totalItemsCount in the
            // near-end check.
            if (loadingMore) {
                item { Box(Modifier.fillMaxWidth().padding(12.dp), Alignment.Center) { CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp) } }
            }
        }
    }
}

/** 信息流中的一条帖子：标题、（大卡片时）封面、专区与亮 / 回复数。 */
@Composable
fun FeedItem(thread: HupuThread, bigCard: Boolean, onClick: (HupuThread) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable { onClick(thread) }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(thread.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp, fontWeight = FontWeight.Medium, maxLines = 3, overflow = TextOverflow.Ellipsis)
        // A cover shows only in big-card mode and only when the thread's cover is not blank.
        val cover = if (bigCard) normalizeCover(thread.cover) else null
        if (cover != null) {
            AsyncImage(cover, null, Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Crop)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            val meta = MaterialTheme.colorScheme.onSurfaceVariant
            // The topic label and its gap are skipped when the topic is missing or blank.
            thread.topic?.name?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = meta, fontSize = 12.sp, maxLines = 1)
                Spacer(Modifier.width(12.dp))
            }
            // formatCount shortens counts from ten thousand upward.
            Text("${formatCount(thread.lights)}亮", color = META_LIGHT_GOLD, fontSize = 12.sp)
            Spacer(Modifier.width(12.dp))
            Text("${formatCount(thread.replies)}回复", color = meta, fontSize = 12.sp)
        }
    }
}
