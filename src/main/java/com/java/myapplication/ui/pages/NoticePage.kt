/*
 * Fetches and shows the user's reply and quote notices, paged by an opaque next-page token.
 * parseNoticePage turns one response into notices, the next token and a has-more flag.
 * loadMoreNotices appends a page while guarding against overlapping loads. NoticePage clears
 * everything and refetches when the tab changes. It asks for more when the list nears its end,
 * sharing the list, token and flags as MutableState holders.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.java.myapplication.data.HupuApi
import com.java.myapplication.data.HupuThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * A tab's index is also the kind sent to the endpoint: 0 replies, 1 quotes.
 */
private val NOTICE_TABS = listOf("回复我的", "引用我的")

/** 通知列表接口：kind 0 回复我的帖子，1 引用我的回复；[page] 为上一页给的下一页标记（空为第一页）。 */
internal fun noticeEndpoint(kind: Int, page: String = ""): String =
    "https://bbs.hupu.com/pcmapi/pc/message/v1/notice?kind=$kind" + if (page.isEmpty()) "" else "&page=$page"

/** 一页通知：(条目, 下一页标记, 是否还有)；不是成功的 JSON 时为 null。 */
internal fun parseNoticePage(body: String, kind: Int): Triple<List<HupuNotice>, String, Boolean>? {
    // Null when the body is not JSON, code is not 1, or data is missing; callers treat null as a
    // failed page.
    val data = runCatching { JSONObject(body) }.getOrNull()?.takeIf { it.optInt("code") == 1 }?.optJSONObject("data") ?: return null
    val arr = data.optJSONArray("list")
    // A missing list yields no notices; an empty header becomes a null avatar.
    val list = List(arr?.length() ?: 0) { arr!!.getJSONObject(it) }.map { o ->
        HupuNotice(
            kind, o.optString("username"), o.optString("header").ifEmpty { null }, o.optString("content"),
            o.optString("threadTitle"), o.optString("tid"), o.optString("pid"), o.optString("time"), o.optString("quoteContent"),
        )
    }
    // With org.json defaults, a missing nextPage gives "" and a missing hasMore gives false, which
    // stops further paging.
    return Triple(list, data.optString("nextPage"), data.optBoolean("hasMore"))
}

/** 加载下一页并接在后面；同时只跑一个，没有更多时不请求。失败保留原列表。 */
internal fun loadMoreNotices(
    scope: CoroutineScope,
    loadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    kind: Int,
    notices: MutableState<List<HupuNotice>>,
    nextPageStr: MutableState<String>,
) {
    // loadingMore is set before the coroutine starts, so a second call in the same frame returns
    // at once.
    if (loadingMore.value || !hasMore.value) return
    loadingMore.value = true
    scope.launch {
        // A failed fetch or parse leaves the list, token and hasMore untouched.
        HupuApi.fetchSpaceApi(noticeEndpoint(kind, nextPageStr.value))?.let { parseNoticePage(it, kind) }?.let { (more, next, has) ->
            notices.value = (notices.value + more).distinctBy { it.pid }
            nextPageStr.value = next
            hasMore.value = has
        }
        // Cleared whether or not a page was applied, so the next trigger can run.
        loadingMore.value = false
    }
}

/** 消息通知页：回复我的 / 引用我的，滑到底加载更多，点一条打开所在帖子。 */
@Composable
fun NoticePage(onClose: () -> Unit, onOpenThread: (HupuThread) -> Unit) {
    var kind by remember { mutableIntStateOf(0) }
    val notices = remember { mutableStateOf<List<HupuNotice>>(emptyList()) }
    val nextPageStr = remember { mutableStateOf("") }
    val hasMore = remember { mutableStateOf(false) }
    // Starts true so the empty hint does not show before the first fetch finishes.
    val refreshing = remember { mutableStateOf(true) }
    val loadingMore = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    LaunchedEffect(kind) {
        // Every tab switch clears the list, token and more flag before fetching that kind's first
        // page.
        notices.value = emptyList(); nextPageStr.value = ""; hasMore.value = false; refreshing.value = true
        fetchNoticePage(kind, notices, nextPageStr, hasMore, refreshing)
    }
    val nearEnd by remember {
        // True when the last visible index is within 3 of the item count, which also counts the
        // tab row and any loading row; with 23 items it turns true once index 20 is visible.
        derivedStateOf { (listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0) >= listState.layoutInfo.totalItemsCount - 3 }
    }
    // Also keyed on list size, so after a page lands while still near the end, another load is
    // tried; nothing runs during a refresh.
    LaunchedEffect(nearEnd, notices.value.size) {
        if (nearEnd && !refreshing.value) triggerNoticeLoadMore(scope, loadingMore, hasMore, kind, notices, nextPageStr)
    }
    SlidePage(
        "消息通知", onClose,
        backProgress = ::NoticeBackProgressSnapper, backIgnore = NoticeBackEventIgnorer, reset = ::snapNoticeProgressToFull,
    ) { topInset ->
        LazyColumn(
            Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(16.dp, topInset + 4.dp, 16.dp, 120.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    NOTICE_TABS.forEachIndexed { i, label ->
                        Text(
                            label,
                            Modifier.clip(RoundedCornerShape(50))
                                .background(if (i == kind) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else MaterialTheme.colorScheme.surface)
                                .clickable { kind = i }.padding(horizontal = 12.dp, vertical = 6.dp),
                            color = if (i == kind) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 14.sp,
                        )
                    }
                }
            }
            // The empty hint waits until the refresh has finished.
            if (!refreshing.value && notices.value.isEmpty()) item {
                Text("暂无通知", Modifier.fillMaxWidth().padding(vertical = 48.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            }
            // Tapping a notice opens its thread from the notice's tid and thread title.
            items(notices.value, key = { it.pid }) { n -> NoticeRow(n) { onOpenThread(HupuThread(n.tid, n.threadTitle)) } }
            // One loading row covers both the first load and paging.
            if (refreshing.value || loadingMore.value) item(content = loadingMoreItem)
        }
    }
}

@Composable
private fun NoticeRow(n: HupuNotice, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onClick).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(n.avatar, null, Modifier.size(28.dp).clip(CircleShape))
            Spacer(Modifier.width(8.dp))
            // kind 0 reads as a reply to your thread; any other kind as a quote of your reply.
            Text(n.user + if (n.kind == 0) " 回复了你的帖子" else " 引用了你的回复", Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(n.timeText, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
        // Tags are stripped with a simple regex before showing up to three lines.
        Text(n.content.replace(Regex("<[^>]+>"), ""), color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, maxLines = 3,
            overflow = TextOverflow.Ellipsis)
        // Quoted text is shown in 「」 only when present, with tags stripped the same way.
        if (n.extra.isNotBlank()) Text("「${n.extra.replace(Regex("<[^>]+>"), "")}」", color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Text(n.threadTitle, color = MaterialTheme.colorScheme.primary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
