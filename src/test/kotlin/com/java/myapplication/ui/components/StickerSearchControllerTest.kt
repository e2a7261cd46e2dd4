/*
 * Drives StickerSearchController with the runBlocking scope, then polls its flags with short
 * delays, since submit and loadMore start work in that scope and return before it finishes. The
 * first test uses the default search over the forum's stickers and checks paging, the short-page
 * stop and the empty result. The second injects a page function that returns null on its second
 * call, to check that loadMore(force = true) asks for the failed page again.
 */
package com.java.myapplication.ui.components

import com.java.myapplication.StandInRule
import com.java.myapplication.data.Adoutu
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Sticker search pages through the sticker site (its stand-in) until a short page. */
class StickerSearchControllerTest {
    @get:Rule val standIn = StandInRule(initApp = false)

    @Test
    fun searchPagesUntilAShortPage() = runBlocking {
        val forum = standIn.forum
        // Keywords name 45 matching cat stickers and one dog that must never match.
        repeat(45) { forum.stickers += "猫 猫咪" to "https://img/cat$it.gif" }
        forum.stickers += "狗" to "https://img/dog.gif"
        val search = StickerSearchController(this)
        search.submit(" 猫 ")
        while (search.loading) delay(10)
        // A page holds 40, so 45 results come back as 40 and then 5.
        assertEquals(40, search.items.size)
        assertFalse(search.noMore)
        search.loadMore()
        // Also exits if the page fails, so a failure ends the wait instead of hanging it.
        while (search.items.size == 40 && !search.moreFailed) delay(10)
        assertEquals(45, search.items.size)
        // The 5-item page is short, which is what sets noMore.
        assertTrue(search.noMore)
        search.submit("鸟")
        while (search.loading) delay(10)
        assertTrue(search.empty)
    }

    @Test
    fun aFailedPageIsAskedForAgainOnRetry() = runBlocking {
        // 85 stickers would page as 40, 40 and 5.
        repeat(85) { standIn.forum.stickers += "猫" to "https://img/cat$it.gif" }
        val pages = mutableListOf<Int>()
        val search = StickerSearchController(this) { kw, page ->
            pages += page
            // The second request returns null, which the controller reports through moreFailed.
            if (pages.size == 2) null else Adoutu.search(kw, page)
        }
        search.submit("猫")
        while (search.loading) delay(10)
        search.loadMore()
        while (!search.moreFailed) delay(10)
        search.loadMore(force = true)
        while (search.items.size == 40 && !search.moreFailed) delay(10)
        // The retry asks for page 2 again rather than moving on to page 3.
        assertEquals(listOf(1, 2, 2), pages)
        // Two full pages; the loop stops as soon as the size leaves 40, before page 3 is
        // requested.
        assertEquals(80, search.items.size)
    }
}
