/*
 * Looks up tags for a topic from the trimmed query and publishes the result into the suggestion
 * state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi

internal suspend fun loadTagSuggestions(
    topicId: Int,
    tagQuery: MutableState<String>,
    tagSuggestions: MutableState<List<HupuPostApi.Tag>?>,
) {
    tagQuery.value.trim().let { query ->
        if (query.length == 1) {
            // Single-character queries are not searched
            return
        }
        // Null marks a lookup in progress until the result arrives; an empty query is still sent.
        tagSuggestions.value = null
        val tags = HupuPostApi.tags(topicId, query)
        tagSuggestions.value = tags
    }
}
