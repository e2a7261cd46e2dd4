/*
 * Loads the first notice page for a kind and writes the parsed list, nextPageStr and hasMore into
 * Compose state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuApi

internal suspend fun fetchNoticePage(
    kind: Int,
    notices: MutableState<List<HupuNotice>>,
    nextPageStr: MutableState<String>,
    hasMore: MutableState<Boolean>,
    refreshing: MutableState<Boolean>,
) {
    val loaded = HupuApi.fetchSpaceApi(noticeEndpoint(kind))?.let { parseNoticePage(it, kind) }
    if (loaded != null) {
        notices.value = loaded.first
        nextPageStr.value = loaded.second
        hasMore.value = loaded.third
    }
    // Runs on success or null alike, so a failed load still ends the refresh.
    refreshing.value = false
}
