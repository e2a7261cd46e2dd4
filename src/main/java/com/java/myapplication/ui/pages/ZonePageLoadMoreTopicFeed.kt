/*
 * Appends the next page of a topic feed to its state in feedStates and clears loadingMore on both
 * success and failure.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.ui.components.TopicFeedState

// ── Topic Feed helpers ──────────────────────────────────────────────

internal suspend fun zonePageLoadMoreTopicFeed(
    url: String,
    sort: String?,
    feedStates: SnapshotStateMap<String, TopicFeedState>,
    repo: HupuRepository,
) {
    // The key is the URL plus the sort. For example, url "u" with sort null gives "u#u", and sort
    // "s" gives "u#s".
    val sortKey = "$url#${sort ?: url}"
    val s = feedStates[sortKey] ?: return
    // This stops duplicate fetches while one is running and stops any fetch once the last page is
    // reached.
    if (s.loadingMore || s.page >= s.totalPages) return
    feedStates[sortKey] = s.copy(loadingMore = true)
    val page = repo.topicPage(sort ?: url, s.page + 1)
    // The entry is read again after the suspend call because the map may have changed meanwhile.
    val cur = feedStates[sortKey]
    if (page != null && cur != null) {
        // Only the first thread for each tid is kept, so overlap between pages is removed.
        val seen = HashSet<String>()
        feedStates[sortKey] = cur.copy(
            threads = (cur.threads + page.threads).filter { seen.add(it.tid) },
            page = page.page, totalPages = page.totalPages, loadingMore = false,
        )
    } else { cur?.let { feedStates[sortKey] = it.copy(loadingMore = false) } }
}
