/*
 * Renders one sort-option chip in a lazy row. The element at the index is cast to SearchSort and
 * shown with its label. The chip is marked selected when the key that searchPageSortBy reads from
 * sortBy equals the option's id. A click runs a SortChipAction built from that option and the
 * shared search state holders.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuSearchItem
import com.java.myapplication.data.SearchSort
import com.java.myapplication.ui.components.Chip
import kotlinx.coroutines.CoroutineScope

internal class SearchSortItem(
    private val items: List<*>,
    private val coroutineScope: CoroutineScope,
    private val sortBy: MutableState<String>,
    private val activeQuery: MutableState<String>,
    private val query: MutableState<String>,
    private val searched: MutableState<Boolean>,
    private val page: MutableIntState,
    private val results: MutableState<List<HupuSearchItem>>,
    private val loading: MutableState<Boolean>,
    private val failed: MutableState<Boolean>,
    private val repo: HupuRepository,
    private val topicId: MutableState<String>,
    private val totalPages: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val sort = items[i] as SearchSort
        Chip(
            label = sort.label,
            selected = searchPageSortBy(sortBy) == sort.id,
            onClick = remember(
                coroutineScope,
                sort,
            ) {
                // remember is keyed only on the coroutine scope and the sort, so the action is
                // rebuilt only when one of them changes. The state holders are captured by
                // reference, so the cached action still sees their later values.
                SortChipAction(
                    sort,
                    sortBy,
                    activeQuery,
                    coroutineScope,
                    query,
                    searched,
                    page,
                    results,
                    loading,
                    failed,
                    repo,
                    topicId,
                    totalPages,
                )
            },
        )
    }
}
