/*
 * Exercises HupuPrefs on the Robolectric application: favourite topics capped at fifty, history
 * de-duplicated by tid and capped at 300, the twelve-hour auto-update throttle, per-url sort tabs,
 * and filter keywords. Several stores keep a version counter that rises by one on each accepted
 * change and stays put when a change is refused. The tests read that counter around each call.
 */
package com.java.myapplication.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HupuPrefsTest {
    @Before
    fun setUp() = HupuPrefs.init(RuntimeEnvironment.getApplication())

    private fun topic(i: Int) = HupuTopicInfo("https://bbs.hupu.com/t$i", "专区$i")

    @Test
    fun favouriteToggleAddsRemovesAndStopsAtFifty() {
        val v0 = HupuPrefs.favoriteTopicsVersion
        assertEquals(HupuPrefs.FavoriteToggle.ADDED, HupuPrefs.toggleFavoriteTopic(topic(0)))
        assertEquals(v0 + 1, HupuPrefs.favoriteTopicsVersion)
        // Matched by url, not by the whole object.
        assertEquals(HupuPrefs.FavoriteToggle.REMOVED, HupuPrefs.toggleFavoriteTopic(topic(0).copy(name = "改名")))
        assertTrue(HupuPrefs.loadFavoriteTopics().isEmpty())
        (1..50).forEach { HupuPrefs.toggleFavoriteTopic(topic(it)) }
        val v = HupuPrefs.favoriteTopicsVersion
        assertEquals(HupuPrefs.FavoriteToggle.LIMIT, HupuPrefs.toggleFavoriteTopic(topic(51)))
        // The fifty-first is refused with LIMIT and the version does not move, while removal still
        // works at the cap.
        assertEquals(v, HupuPrefs.favoriteTopicsVersion)
        assertEquals(HupuPrefs.FavoriteToggle.REMOVED, HupuPrefs.toggleFavoriteTopic(topic(50)))
        // The remaining favourites keep their insertion order.
        assertEquals((1..49).map { topic(it) }, HupuPrefs.loadFavoriteTopics())
    }

    @Test
    fun historyKeepsNewestFirstOncePerTidUpToThreeHundredAndClears() {
        fun entry(tid: String, at: Long) = HupuHistoryEntry(tid, "标题$tid", "步行街", 1, 2, 3, at)
        HupuPrefs.addHistory(entry("a", 1))
        HupuPrefs.addHistory(entry("b", 2))
        HupuPrefs.addHistory(entry("a", 3))
        // Re-adding a replaces its old entry and moves it to the front with the new time.
        assertEquals(listOf(entry("a", 3), entry("b", 2)), HupuPrefs.loadHistory())
        (1..300).forEach { HupuPrefs.addHistory(entry("n$it", it + 10L)) }
        val all = HupuPrefs.loadHistory()
        // 302 distinct tids went in and the list stops at 300, newest first, so a and b, the two
        // oldest, are gone.
        assertEquals(300, all.size)
        assertEquals("n300", all.first().tid)
        assertEquals("n1", all.last().tid)
        val v = HupuPrefs.historyVersion
        HupuPrefs.clearHistory()
        assertTrue(HupuPrefs.loadHistory().isEmpty())
        assertEquals(v + 1, HupuPrefs.historyVersion)
    }

    @Test
    fun autoUpdateCheckWaitsTwelveHoursAfterTheLastCheck() {
        val hour = 3_600_000L
        assertTrue(HupuPrefs.shouldAutoCheckUpdate(100 * hour))
        HupuPrefs.markUpdateChecked(100 * hour)
        // Checked at hour 100, so hour 111 (11 h later) is still throttled while hour 112 (exactly
        // 12 h later) passes.
        assertFalse(HupuPrefs.shouldAutoCheckUpdate(111 * hour))
        assertTrue(HupuPrefs.shouldAutoCheckUpdate(112 * hour))
    }

    @Test
    fun sortTabsPerUrlAndFilterKeywordsPersist() {
        val tabs = listOf(SortTab(0, "最新回复", "u?order=reply"), SortTab(1, "最新发布", "u?order=post"))
        HupuPrefs.saveTopicSortTabs("u", tabs)
        HupuPrefs.saveTopicSortTabs("w", tabs.take(1))
        // Each url keeps its own list, and saving w leaves u unchanged.
        assertEquals(mapOf("u" to tabs, "w" to tabs.take(1)), HupuPrefs.loadTopicSortTabs())
        val kw = HupuFilter.Keywords(listOf("标题"), listOf("湿乎乎"), listOf("广告"))
        val fv = HupuPrefs.filterVersion
        HupuPrefs.saveFilterKeywords(kw)
        assertEquals(kw, HupuPrefs.loadFilterKeywords())
        // The keywords round-trip as equal, and saving them bumps filterVersion by one.
        assertEquals(fv + 1, HupuPrefs.filterVersion)
    }
}
