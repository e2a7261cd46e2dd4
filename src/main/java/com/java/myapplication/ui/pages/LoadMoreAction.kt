/*
 * Wraps the load-more step as a no-argument callback. Each call forwards the same coroutine scope,
 * repository and search, paging, loading and failure state holders to searchPageLoadMore, so a
 * caller can pass one instance wherever a () -> Unit is expected.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuSearchItem
import kotlinx.coroutines.CoroutineScope

internal class LoadMoreAction(
    private val scope: CoroutineScope,
    private val activeQuery: MutableState<String>,
    private val loadingMore: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val page: MutableIntState,
    private val totalPages: MutableIntState,
    private val repo: HupuRepository,
    private val topicId: MutableState<String>,
    private val sortBy: MutableState<String>,
    private val results: MutableState<List<HupuSearchItem>>,
) : () -> Unit {
    /**
     * Reads no state itself. searchPageLoadMore gets the holders, not snapshots of their values,
     * so it sees whatever they contain when the call happens.
     */
    override fun invoke() {
        searchPageLoadMore(
            scope = scope,
            activeQuery = activeQuery,
            loadingMore = loadingMore,
            loading = loading,
            failed = failed,
            page = page,
            totalPages = totalPages,
            repo = repo,
            topicId = topicId,
            sortBy = sortBy,
            results = results,
        )
    }
}
