/*
 * Runs a paged keyword search. SearchPage keeps all state in remembered holders and passes them to
 * top-level helpers, which start requests on the composition's coroutine scope. Submitting trims
 * the field into activeQuery and calls searchFirstPage. A sort chip calls searchPageChangeSort,
 * which reloads only after a search has been made. Scrolling near the end of the list calls
 * searchPageLoadMore, which appends the next page. Each response is checked against the query and
 * sort captured when its request started, so results from a superseded search are dropped. The
 * pageEntered flag pairs the SecondaryPage.enter call on entry with a single exit on dispose.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuSearchItem
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.SEARCH_SORTS
import com.java.myapplication.ui.components.CenteredTopBar
import com.java.myapplication.ui.components.ErrorRetry
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.ui.components.huzaiFieldColors
import com.java.myapplication.ui.components.tapGuard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun searchPageSortBy(sortBy: MutableState<String>): String = sortBy.value

/**
 * SearchPage's start effect and SearchPageEnteredDisposable both read and write the entered flag
 * through these two functions.
 */
internal fun searchPageEntered(state: MutableState<Boolean>): Boolean = state.value

internal fun setSearchPageEntered(state: MutableState<Boolean>, entered: Boolean) { state.value = entered }

/** 搜第一页（新关键词或换排序）：清空结果后按当前排序拉取。 */
private fun searchFirstPage(
    scope: CoroutineScope, repo: HupuRepository, activeQuery: MutableState<String>, topicId: MutableState<String>,
    sortBy: MutableState<String>, page: MutableIntState, totalPages: MutableIntState,
    results: MutableState<List<HupuSearchItem>>, loading: MutableState<Boolean>, failed: MutableState<Boolean>,
) {
    // A blank query returns right away and leaves the current results and flags as they were.
    val q = activeQuery.value
    if (q.isBlank()) return
    // The sort is captured together with the query, because the staleness check after the request
    // must compare against the values that were actually sent.
    val sort = sortBy.value
    // Results are cleared and loading is raised before the request starts, so the spinner replaces
    // old rows at once. page goes back to 1 so that load-more counts from the first page.
    results.value = emptyList(); failed.value = false; loading.value = true; page.intValue = 1
    scope.launch {
        // No page argument is passed here, while load-more passes page + 1.
        val loaded = repo.search(q, topicId.value, sort)
        // 期间换了关键词或排序则丢弃。
        if (q != activeQuery.value || sort != sortBy.value) return@launch
        // A null response marks the search as failed and leaves the results empty. Otherwise page
        // and totalPages are taken from the response, not from the local counter.
        if (loaded == null) failed.value = true
        else { results.value = loaded.items; page.intValue = loaded.page; totalPages.intValue = loaded.totalPages }
        // loading is cleared on both outcomes, but only by the request that is still current. A
        // discarded request leaves loading to the newer one.
        loading.value = false
    }
}

/** 切换排序：记下新排序；已搜索过时按新排序重搜第一页。 */
internal fun searchPageChangeSort(
    sortBy: MutableState<String>, activeQuery: MutableState<String>, scope: CoroutineScope, query: MutableState<String>,
    searched: MutableState<Boolean>, page: MutableIntState, results: MutableState<List<HupuSearchItem>>,
    loading: MutableState<Boolean>, failed: MutableState<Boolean>, repo: HupuRepository, topicId: MutableState<String>,
    totalPages: MutableIntState, sortKey: String,
) {
    // Tapping the sort that is already selected does nothing, so it never reloads.
    if (sortBy.value == sortKey) return
    sortBy.value = sortKey
    // Before any non-empty search, the new sort is only stored, and the next submit uses it.
    if (!searched.value) return
    searchFirstPage(scope, repo, activeQuery, topicId, sortBy, page, totalPages, results, loading, failed)
}

/** 续页：不在加载、已有结果且未到最后一页时拉下一页并追加（按 tid 去重）。 */
internal fun searchPageLoadMore(
    scope: CoroutineScope, activeQuery: MutableState<String>, loadingMore: MutableState<Boolean>,
    loading: MutableState<Boolean>, failed: MutableState<Boolean>, page: MutableIntState, totalPages: MutableIntState,
    repo: HupuRepository, topicId: MutableState<String>, sortBy: MutableState<String>,
    results: MutableState<List<HupuSearchItem>>,
) {
    // Any one of four conditions skips the call: a load-more already running, a first-page load in
    // progress, a failed state, or the last page reached. For example, on page 3 of 3 nothing is
    // fetched.
    if (loadingMore.value || loading.value || failed.value || page.intValue >= totalPages.intValue) return
    val q = activeQuery.value
    val sort = sortBy.value
    loadingMore.value = true
    scope.launch {
        // Requests the page after the current one using the captured query and sort. topicId is
        // read when the coroutine runs.
        val loaded = repo.search(q, topicId.value, sort, page.intValue + 1)
        // The response is applied only if it is non-null and the query and sort have not changed.
        // A null result leaves page as it was, so the next trigger asks for the same page again.
        if (loaded != null && q == activeQuery.value && sort == sortBy.value) {
            // seen.add returns false for a tid that is already present, so the filter drops
            // repeats both against existing rows and within the new page. For existing tids {1, 2}
            // and incoming [2, 3, 3], a single 3 is appended.
            val seen = results.value.map { it.tid }.toHashSet()
            results.value = results.value + loaded.items.filter { seen.add(it.tid) }
            page.intValue = loaded.page
            totalPages.intValue = loaded.totalPages
        }
        // This is reset whether or not the page was applied, so a stale or failed load does not
        // block later ones.
        loadingMore.value = false
    }
}

/** 一条搜索结果：标题、摘要、专区与回复/亮数。 */
@Composable
internal fun SearchItemRow(item: HupuSearchItem, onOpen: (HupuSearchItem) -> Unit) {
    Column(Modifier.fillMaxWidth().clickable { onOpen(item) }.padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(item.title, fontSize = 15.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurface)
        if (item.desc.isNotBlank()) {
            Text(item.desc, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Blank parts are dropped before joining, so a missing forum name or time leaves no stray
        // separator. The reply and light counts always carry a suffix, so they always appear.
        Text(
            listOf(item.forumName, item.addTimeDisplay, "${item.replies}回复", "${item.lights}亮").filter { it.isNotBlank() }.joinToString(" · "),
            fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * 搜索页：关键词（可限定专区 [topicId]）、六种排序（SEARCH_SORTS）、分页结果，点结果打开帖子。
 */
@Composable
fun SearchPage(topicId: String, onClose: () -> Unit, onOpenThread: (HupuThread) -> Unit) {
    // The repository is created once and lives as long as this page stays in composition.
    val repo = remember { HupuRepository() }
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    // query is the text the field shows, and activeQuery is the trimmed text that was last
    // submitted. Requests and staleness checks use activeQuery, so typing does not disturb a
    // request in flight.
    val activeQuery = remember { mutableStateOf("") }
    // searched is true only when the last submit had non-empty text. It gates both the reload on a
    // sort change and the no-results message.
    val searched = remember { mutableStateOf(false) }
    val sortBy = remember { mutableStateOf(SEARCH_SORTS.first().id) }
    // page and totalPages both start at 1, so load-more does nothing until a response raises
    // totalPages.
    val page = remember { mutableIntStateOf(1) }
    val totalPages = remember { mutableIntStateOf(1) }
    val results = remember { mutableStateOf<List<HupuSearchItem>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val loadingMore = remember { mutableStateOf(false) }
    val failed = remember { mutableStateOf(false) }
    // The topicId parameter is copied into state once, so later changes to the parameter do not
    // reach requests.
    val topic = remember { mutableStateOf(topicId) }
    val pageEntered = remember { mutableStateOf(false) }
    // Runs once on entry. It marks the page as entered before calling SecondaryPage.enter, so the
    // dispose handler knows that an exit is owed.
    LaunchedEffect(Unit) { setSearchPageEntered(pageEntered, true); SecondaryPage.enter() }
    // When the page leaves composition, SearchPageEnteredDisposable calls SecondaryPage.exit once,
    // and only if the flag is still set.
    DisposableEffect(Unit) { SearchPageEnteredDisposable(pageEntered) }
    // A blank submit sets searched to false, and searchFirstPage then returns early, so earlier
    // results stay on screen in the else branch.
    val submit = {
        activeQuery.value = query.value.trim()
        searched.value = activeQuery.value.isNotEmpty()
        searchFirstPage(scope, repo, activeQuery, topic, sortBy, page, totalPages, results, loading, failed)
    }

    // zIndex(3f) draws the page above siblings with a lower z, and the background makes it opaque.
    Column(
        Modifier.fillMaxSize().zIndex(3f).background(MaterialTheme.colorScheme.background).tapGuard().statusBarsPadding(),
    ) {
        // The title depends on the topicId parameter itself, where an empty value means a search
        // across all sections.
        CenteredTopBar(title = if (topicId.isEmpty()) "搜索" else "专区内搜索", onBack = onClose)
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            singleLine = true,
            placeholder = { Text("搜索帖子", fontSize = 14.sp) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { submit() }),
            shape = RoundedCornerShape(22.dp),
            colors = huzaiFieldColors(secondary = false),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per SEARCH_SORTS entry, keyed by the sort id. SearchSortItem receives every
            // state holder, so a tap can go through the same sort-change path.
            items(
                SEARCH_SORTS.size,
                key = { i -> SearchSortKeyLookup({ (it as com.java.myapplication.data.SearchSort).id }, SEARCH_SORTS)(i)!! },
                contentType = SearchSortTypeLookup({ "sort" }, SEARCH_SORTS),
            ) { i ->
                SearchSortItem(SEARCH_SORTS, scope, sortBy, activeQuery, query, searched, page, results, loading, failed, repo, topic, totalPages)(this, i)
            }
        }
        when {
            // The branches are tested in order: loading wins over failed, and failed wins over the
            // no-results message.
            loading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("搜索中…") }
            // Retry calls submit, which reads the field text again, so a query that was edited but
            // not sent is the one searched.
            failed.value -> ErrorRetry { submit() }
            // This appears only after a non-empty submit returned no rows. Before any search, the
            // empty list falls to the else branch and renders no rows.
            searched.value && results.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("没有找到相关帖子") }
            else -> {
                val items = results.value
                // The action is remembered against scope only. It holds the state holders rather
                // than their values, so it always reads the current state.
                val more = remember(scope) { LoadMoreAction(scope, activeQuery, loadingMore, loading, failed, page, totalPages, repo, topic, sortBy, results) }
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 40.dp)) {
                    items(
                        items.size,
                        key = { i -> SearchResultKeyLookup({ (it as HupuSearchItem).tid }, items)(i)!! },
                        contentType = SearchResultTypeLookup({ "result" }, items),
                    ) { i ->
                        if (i >= items.size - 3) LaunchedEffect(items.size) { more() }
                        // Only the tid, title and fid of a result are carried into the HupuThread
                        // that is opened.
                        SearchResultItem(items) { r -> onOpenThread(HupuThread(tid = r.tid, title = r.title, fid = r.fid)) }(this, i)
                    }
                }
            }
        }
    }
}
