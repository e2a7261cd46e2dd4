/*
 * Checks keyword and blacklist pruning of score comments in two shapes: a nested tree, and a flat
 * list under one parent. It also checks how a topic's sort url is picked by tab title.
 */
package com.java.myapplication.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HupuFilterTest {
    private fun c(id: String, content: String = "", user: String = "", parent: String = "", subs: List<HupuScoreComment> = emptyList()) =
        HupuScoreComment(id, userId = user, content = content, parentCommentId = parent, subComments = subs)

    @Test
    fun commentKeywordsDropMatchesWithTheirRepliesIgnoringCaseAndBlanks() {
        // The blank keyword matches nothing, and "AD " is trimmed and matched case-insensitively.
        // The title keyword "ok" does not apply to comments, so 2b survives.
        val kw = HupuFilter.Keywords(titles = listOf("ok"), comments = listOf(" ", "AD "))
        val tree = listOf(c("1", "buy ad now", subs = listOf(c("1a", "fine"))), c("2", "fine", subs = listOf(c("2a", "an Ad"), c("2b", "ok"))))
        val pruned = HupuFilter.pruneScoreCommentTree(tree, kw)
        // Comment 1 is dropped together with its clean reply 1a, while 2 stays but loses 2a.
        assertEquals(listOf("2"), pruned.map { it.commentId })
        assertEquals(listOf("2b"), pruned[0].subComments.map { it.commentId })
        // Flat list under parent p: x replies to the filtered a, y replies to p directly, z to an unloaded comment.
        val p = c("p")
        val flat = listOf(c("a", "AD", parent = "p"), c("x", "fine", parent = "a"), c("y", "fine", parent = "p"), c("z", "fine", parent = "gone"))
        // x goes because its parent a was dropped; z stays because its parent is simply absent
        // from the list.
        assertEquals(listOf("y", "z"), HupuFilter.pruneScoreCommentFlat(flat, p, kw).map { it.commentId })
    }

    @Test
    fun blacklistDropsCommentsOfListedUsersWithTheirReplies() {
        val bl = mapOf("u1" to Unit)
        val tree = listOf(c("1", user = "u1"), c("2", user = "u2", subs = listOf(c("2a", user = "u1"), c("2b", user = "u3"))))
        val pruned = HupuBlacklist.pruneScoreComments(tree, bl)
        assertEquals(listOf("2"), pruned.map { it.commentId })
        assertEquals(listOf("2b"), pruned[0].subComments.map { it.commentId })
        val flat = listOf(c("a", user = "u1", parent = "p"), c("b", user = "u2", parent = "a"), c("d", user = "u2", parent = "p"))
        // b goes because it replies to u1's comment a, even though b's own author is not listed.
        assertEquals(listOf("d"), HupuBlacklist.pruneScoreFlat(flat, c("p"), bl).map { it.commentId })
    }

    @Test
    fun topicSortKeyIsTheUrlOfThePreferredTitle() {
        val tabs = listOf(SortTab(0, "最新回复", "r"), SortTab(1, "最新发布", "p"))
        // The match returns the tab's url, not its title or index; no match, or a null preference,
        // gives null.
        assertEquals("p", pickTopicSortKey(tabs, "最新发布"))
        assertNull(pickTopicSortKey(tabs, "热门"))
        assertNull(pickTopicSortKey(tabs, null))
    }
}
