/*
 * Waits 120 ms, then calls onLoadMore once, but only while the OP-only filter is on, more can load
 * and no load is in flight.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** 开 OP 筛选且可继续加载、当前未在加载时 → 稍等后自动续抓。 */
 internal suspend fun autoLoadMore(
    canLoadMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    onlyOp: MutableState<Boolean>,
    ) {
        if (onlyOp.value && canLoadMore && !loadingMore) { delay(120); onLoadMore() }
    }
