/*
 * Passes every argument, in the same order, straight to loadMoreNotices and returns that call's
 * result.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun triggerNoticeLoadMore(
    scope: CoroutineScope,
    loadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    kind: Int,
    notices: MutableState<List<HupuNotice>>,
    nextPageStr: MutableState<String>,
) = loadMoreNotices(scope, loadingMore, hasMore, kind, notices, nextPageStr)
