/*
 * Waits 120 ms, then calls onLoadMore once, when needAutoFillTop accepts the current top count,
 * both loading flags and the OP-only filter.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** needAutoFillTop 判定需要补充楼层时 → 稍等后自动续抓。 */
 internal suspend fun autoFillTop(
    realTopCount: Int,
    canLoadMore: Boolean,
    loadingMore: Boolean,
    onLoadMore: () -> Unit,
    onlyOp: MutableState<Boolean>,
    ) {
        if (needAutoFillTop(realTopCount, canLoadMore, loadingMore, onlyOp.value)) { delay(120); onLoadMore() }
    }
