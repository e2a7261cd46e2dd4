/*
 * Runs a paged sticker search and exposes its progress as Compose state. submit starts page 1,
 * loadMore asks for the next page, and fetch runs the injected search in the given scope and
 * writes the results into that state. The query and page fields track the active search, and
 * inFlight with loading blocks a second request until fetch returns. fetch ignores any response
 * whose keyword no longer equals query, so clear or a newer submit discards older replies.
 * loadMore does nothing until submit has set a query.
 */
package com.java.myapplication.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.java.myapplication.data.Adoutu
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 表情包搜索：输入关键词→分页搜索→滚到底续页。
//  submit(kw,keepItems) 用 keepItems=true 沿用旧格子，避免"加载中"闪烁；续页 loadMore，noMore 到底。
//  副作用只发请求+把结果写状态。
//  搜索函数可注入(默认走 Adoutu.search)，返回 null 表示失败。
class StickerSearchController(
    private val scope: CoroutineScope,
    private val search: suspend (keyword: String, page: Int) -> List<Adoutu.Sticker>? = Adoutu::search,
) {
    /**
     * This is cleared only inside fetch, once a response for the current query arrives.
     */
    private var inFlight = false
    var keyword by mutableStateOf(""); private set
    private var query = ""
    private var page = 0
    var items by mutableStateOf<List<Adoutu.Sticker>>(emptyList()); private set
    var loading by mutableStateOf(false); private set
    var failed by mutableStateOf(false); private set
    var empty by mutableStateOf(false); private set
    var noMore by mutableStateOf(false); private set
    var moreFailed by mutableStateOf(false); private set

    fun submit(raw: String, keepItems: Boolean = false) {
        val kw = raw.trim(); if (kw.isEmpty()) return
        // With no items to keep, keepItems = true acts like a fresh search and still empties the
        // grid.
        val keep = keepItems && items.isNotEmpty()
        keyword = kw; query = kw; page = 1
        if (!keep) items = emptyList()
        failed = false; empty = false; noMore = false; moreFailed = false
        loading = true; inFlight = true
        scope.launch { fetch(kw, 1, reset = true) }
    }

    fun clear() {
        keyword = ""; query = ""; page = 0
        items = emptyList(); loading = false; failed = false; empty = false; noMore = false; moreFailed = false
    }

    fun loadMore(force: Boolean = false) {
        if (query.isEmpty()) return
        // After a failed page, automatic loads stop until a caller passes force = true.
        if (inFlight || loading || noMore || (moreFailed && !force)) return
        // page moves up before the launch, for example from 1 to 2, and fetch moves it back if
        // that page fails.
        inFlight = true; moreFailed = false; page++
        scope.launch { fetch(query, page, reset = false) }
    }

    private suspend fun fetch(q: String, p: Int, reset: Boolean) {
        val list = search(q, p)
        if (q != query) return  // 关键词已变(新搜索/clear)，丢弃过期结果
        inFlight = false
        // A failed first page sets failed, while a failed later page only sets moreFailed and
        // keeps the items shown; it steps page back, so a forced retry asks for that page again.
        if (list == null) { if (reset) { loading = false; failed = true } else { moreFailed = true; page-- }; return }
        // A first page replaces items and sets empty, while a later page is appended. If a page
        // returns fewer than 40 results, for example 25, noMore is set, while exactly 40 allows
        // another load.
        if (reset) {
            items = list; loading = false; empty = list.isEmpty(); page = 1
        } else {
            // 只追加当前列表里还没有的(按 url 去重)
            items = items + list.filter { s -> items.none { it.url == s.url } }
        }
        // 不足 40 条视为到底
        noMore = list.size < 40
    }
}
