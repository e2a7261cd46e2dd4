package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPostApi
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext

internal class PostTopicTopicsLoader(
    private val query: MutableState<String>,
    private val allTopics: MutableState<List<HupuPostApi.Topic>?>,
    private val topics: MutableState<List<HupuPostApi.Topic>?>,
    private val pickedTopic: MutableState<HupuPostApi.Topic?>,
    private val zones: MutableState<List<HupuPostApi.Zone>>,
    private val cateId: MutableState<Int?>,
) {
    suspend fun load() {
        val q = query.value.trim()
        if (q.isEmpty()) {
            // With a blank query and no category chosen, nothing is reloaded and the current lists
            // stay as they are.
            val cid = cateId.value ?: return
            // Topics stay null while the category request runs.
            topics.value = null
            topics.value = HupuPostApi.topicsByCate(cid)
            pickedTopic.value = null
            zones.value = emptyList()
            return
        }
        // Local matches appear at once, before the remote search returns.
        topics.value = allTopics.value?.filterTopicsByKeyword(q)
        pickedTopic.value = null
        zones.value = emptyList()
        // A failed remote search yields an empty list, so only local matches remain.
        val remote = runCatching { HupuPostApi.searchTopics(q) }.getOrDefault(emptyList())
        // runCatching also catches the cancellation of a newer query; a cancelled load stops here
        // instead of writing the stale matches.
        coroutineContext.ensureActive()
        val local = allTopics.value.orEmpty().filterTopicsByKeyword(q)
        // Local matches first, then remote results, without duplicate ids.
        topics.value = (local + remote).distinctBy { it.id }
    }
}
