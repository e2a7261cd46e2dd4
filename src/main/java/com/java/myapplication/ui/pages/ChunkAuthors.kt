/*
 * Fetches authors for a batch of thread ids concurrently, one async per id, returning (tid,
 * author) pairs in the input order.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuAuthor
import com.java.myapplication.data.HupuRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.chunkAuthors(
    chunk: List<String>,
    repo: HupuRepository,
): List<Pair<String, HupuAuthor?>> =
    chunk.map { tid -> async { threadAuthorPair(tid, repo) } }.awaitAll()
