/*
 * Builds a flat topic list from the repository's categories and publishes it to the given state.
 * Topics are deduplicated by topicId, keeping the first; those whose id isn't an integer are
 * dropped; blank descriptions become null. Any exception is swallowed, leaving the state's
 * previous value.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi
import com.java.myapplication.data.HupuRepository

internal suspend fun loadAllTopics(repo: HupuRepository, allTopics: MutableState<List<HupuPostApi.Topic>?>) {
    runCatching {
        repo.categories()
            .flatMap { category -> category.topics }
            .distinctBy { topic -> topic.topicId }
            .mapNotNull { topic ->
                val id = topic.topicId.toIntOrNull() ?: return@mapNotNull null
                HupuPostApi.Topic(
                    id,
                    topic.name,
                    topic.logo,
                    topic.desc.takeIf { it.isNotBlank() },
                    null,
                    0,
                )
            }
    }.onSuccess { topics -> allTopics.value = topics }
}
