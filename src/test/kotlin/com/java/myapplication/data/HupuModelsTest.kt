/*
 * Checks the pure helpers that merge optimistic score comments, flatten comment trees and fill
 * reply videos from HupuReplyMediaIndex.
 */
package com.java.myapplication.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class HupuModelsTest {
    @Test
    fun optimisticCommentsMergeIntoTheServerList() {
        val server = listOf(HupuScoreComment("1", content = "s1"), HupuScoreComment("2", content = "s2", images = listOf("a")))
        val optimistic = listOf(
            HupuScoreComment("2", content = "o2", images = listOf("a", "b")),
            HupuScoreComment("1", content = "o1"),
            HupuScoreComment("local-9", content = "new"),
        )
        val merged = mergeWithOptimistic(server, optimistic)
        // Server order is kept and server text wins for ids present on both sides, while
        // optimistic-only local-9 is appended. For id 2 the merged images are the optimistic ["a",
        // "b"].
        assertEquals(listOf("1", "2", "local-9"), merged.map { it.commentId })
        assertEquals(listOf("s1", "s2", "new"), merged.map { it.content })
        assertEquals(listOf("a", "b"), merged[1].images)
        // With nothing optimistic, the server list itself comes back rather than a copy.
        assertSame(server, mergeWithOptimistic(server, emptyList()))
        val tree = HupuScoreComment("r", subComments = listOf(HupuScoreComment("a", subComments = listOf(HupuScoreComment("b"))), HupuScoreComment("c")))
        // Depth-first, with each node before its children: r, a, b, then c.
        assertEquals(listOf("r", "a", "b", "c"), flattenWithDescendants(tree).map { it.commentId })
    }

    @Test
    fun replyMediaIndexFillsMissingVideosOnly() {
        // Two puts for the same tid accumulate rather than replace each other.
        HupuReplyMediaIndex.put("t1", mapOf("p1" to ("v1" to "c1")))
        HupuReplyMediaIndex.put("t1", mapOf("p2" to ("v2" to "c2")))
        val subs = listOf(HupuSubReply("p1"), HupuSubReply("p2", videoUrl = "own"), HupuSubReply("p3"))
        val filled = HupuReplyMediaIndex.applyTo("t1", subs)
        // Only empty videoUrl fields are filled: p1 from the index, while p2 keeps "own" and p3,
        // with no entry, stays empty.
        assertEquals(listOf("v1", "own", ""), filled.map { it.videoUrl })
        assertEquals("c1", filled[0].videoCover)
        // For a tid with no entries, the input list is returned as it is.
        assertSame(subs, HupuReplyMediaIndex.applyTo("t2", subs))
        HupuReplyMediaIndex.clear("t1")
        assertEquals(emptyMap<String, Pair<String, String>>(), HupuReplyMediaIndex.videos("t1"))
        // The by-pid index outlives clear.
        assertEquals("v2" to "c2", HupuReplyMediaIndex.videoOf("p2"))
        assertNull(HupuReplyMediaIndex.videoOf("p3"))
    }
}
