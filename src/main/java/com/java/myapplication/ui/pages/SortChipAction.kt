/*
 * Wraps switching to one sort option as a no-argument click handler. Each call passes the option's
 * id as sortKey to searchPageChangeSort. It also passes the query, paging, result, loading and
 * failure state holders, the coroutine scope, the repository and the topic id.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuSearchItem
import com.java.myapplication.data.SearchSort
import kotlinx.coroutines.CoroutineScope

internal class SortChipAction(
    private val sort: SearchSort,
    private val sortBy: MutableState<String>,
    private val activeQuery: MutableState<String>,
    private val scope: CoroutineScope,
    private val query: MutableState<String>,
    private val searched: MutableState<Boolean>,
    private val page: MutableIntState,
    private val results: MutableState<List<HupuSearchItem>>,
    private val loading: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val repo: HupuRepository,
    private val topicId: MutableState<String>,
    private val totalPages: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Only sortKey differs between instances, so a given chip always requests the same key.
        // Repeated clicks make repeated calls with that key.
        searchPageChangeSort(
            sortBy = sortBy,
            activeQuery = activeQuery,
            scope = scope,
            query = query,
            searched = searched,
            page = page,
            results = results,
            loading = loading,
            failed = failed,
            repo = repo,
            topicId = topicId,
            totalPages = totalPages,
            sortKey = sort.id,
        )
    }
}
