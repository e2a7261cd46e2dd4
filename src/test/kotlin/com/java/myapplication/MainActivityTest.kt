/*
 * Drives MainActivity under Robolectric against a ForumStandIn server that StandInRule starts,
 * seeds and names before the activity launches. Each test first dismisses the update prompt for
 * the pending release. It then moves through tabs, threads and profiles by visible text or content
 * description, and checks both the screen and what HupuPrefs recorded. Content loads
 * asynchronously, so node and gone poll the semantics tree instead of reading it once.
 */
package com.java.myapplication

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.HupuUiSignals
import com.java.myapplication.stubs.ForumStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app as MainActivity starts it, against the seeded forum stand-in (see AppStart.seed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("hupu_prefs", Context.MODE_PRIVATE)
    /**
     * Runs in StandInRule.before, so the seed, the saved start tab and the pending release all
     * exist before the activity first reads them. start_tab 2 is why HupuUiSignals.scoreEnter is
     * already at least 1 before any tap.
     */
    private val standIn = StandInRule {
        seed(this)
        prefs.edit().putInt("start_tab", 2).apply()
        latestRelease = ForumStandIn.Release(216, false, "https://huzai.app/216.apk", "")
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * standIn is the outer rule, so the server is up before the activity starts and is stopped
     * only after the activity is torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Waits for index + 1 matches before indexing, so asking for a second occurrence (index 1)
     * does not fail while only the first has composed.
     */
    private fun node(text: String, index: Int = 0): SemanticsNodeInteraction {
        compose.waitText(text, count = index + 1)
        return compose.onAllNodesWithText(text)[index]
    }

    private fun tab(label: String) = compose.onAllNodesWithContentDescription(label)[0].performClick()

    /**
     * Matches substrings, so gone("广告") passes only once no node contains that text anywhere,
     * within 15 s.
     */
    private fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodesWithText(text, true).fetchSemanticsNodes().isEmpty() }

    @Test
    fun startsOnSavedTabSwitchesTabsAndOffersTheUpdateOnce() {
        // Captured before the tab switches, so the later check counts exactly one new entry from
        // leaving the score tab and coming back.
        val entered = HupuUiSignals.scoreEnter
        assertTrue(HupuUiSignals.scoreEnter >= 1)
        node("发现新版本")
        node("忽略此版本").performClick()
        // The ignore choice is written asynchronously, so the pref is polled rather than read
        // straight after the click.
        compose.waitUntil(15_000) { HupuPrefs.ignoredUpdateVersion() == 216 }
        tab("首页"); tab("评分")
        compose.waitForIdle()
        assertEquals(entered + 1, HupuUiSignals.scoreEnter)
        // Next launch: the throttle passes again, but version 216 was ignored.
        prefs.edit().remove("update_checked_at").apply()
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
        // The throttle no longer blocks the check, so an empty result shows that ignored version
        // 216 is skipped.
        assertTrue(compose.onAllNodesWithText("发现新版本").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun homeFeedOpensAThreadAndRecordsIt() {
        // latestRelease is set for every test in the class, so each test must dismiss the prompt
        // before the tabs are reachable.
        node("忽略此版本").performClick()
        tab("首页")
        node("湖人今天赢球了吗").performClick()
        node("湖人今天赢球了吗 —— 欢迎讨论。")
        node("第 1 条回复")
        assertEquals("湖人今天赢球了吗", HupuPrefs.loadHistory().first().title)
    }

    @Test
    fun blockedUserAndCommentKeywordLeaveFeedRepliesAndFloors() {
        val forum = standIn.forum
        HupuAccount.saveCookies(forum.signIn("carol"))
        // Two of the three new replies quote this floor's pid and so belong under it; the one
        // quoting nothing does not.
        val floor = forum.replies.values.first { it.content == "<p>第 2 条回复</p>" && forum.threads[it.tid]!!.title == "湖人今天赢球了吗" }
        listOf("广告回复" to "", "广告楼中回复" to floor.pid, "楼中回复" to floor.pid).forEach { (text, quote) -> forum.addReply(floor.tid, floor.puid, "<p>$text</p>", quote) }
        HupuPrefs.saveFilterKeywords(HupuFilter.Keywords(comments = listOf("广告")))
        node("忽略此版本").performClick()
        tab("首页")
        node("季后赛预测帖") // bob's
        node("湖人今天赢球了吗").performClick() // alice's, bob replies first
        node("查看 2 条回复").performClick()
        compose.waitUntil(15_000) { // the floor's list, loaded
            // Waits for a keyed scrolling list holding both a node containing "的回复" and the plain
            // 楼中回复, so gone("广告") is checked against the loaded floor list rather than an empty
            // screen.
            compose.onAllNodes(hasScrollToKeyAction() and hasAnyDescendant(hasText("的回复", true)) and hasAnyDescendant(hasText("楼中回复"))).fetchSemanticsNodes().isNotEmpty()
        }
        gone("广告")
        compose.back()
        node("bob").performClick()
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("更多").fetchSemanticsNodes().isNotEmpty() }
        // Several nodes carry "更多" once bob's page is open; the last in the tree is the one
        // clicked.
        compose.onAllNodesWithContentDescription("更多").onLast().performClick()
        node("拉黑该用户").performClick()
        // Blocking does not hide bob's posts on his own page; his thread still lists there and
        // opens.
        node("季后赛预测帖").performClick() // from bob's page: the post opens
        node("季后赛预测帖 —— 欢迎讨论。")
        compose.back(); compose.back()
        node("第 2 条回复")
        // Back on the thread, bob's reply is now filtered while the other stays; one more back
        // shows the feed without his thread.
        gone("第 1 条回复")
        compose.back()
        node("湖人今天赢球了吗")
        gone("季后赛预测帖")
    }

    @Test
    fun doubleTapOnHomeRefreshesATopicChannel() {
        node("忽略此版本").performClick()
        tab("首页")
        node("CBA 新赛季前瞻")
        compose.onNode(hasText("CBA") and hasAnySibling(hasText("管理"))).performClick() // the channel chip, not a card's topic
        compose.waitForIdle()
        node("CBA 新赛季前瞻")
        // Added after the channel's first load, so it appears only if the double tap on 首页
        // refetches that channel.
        standIn.forum.addThread("CBA 全明星名单", standIn.forum.users.keys.first(), fid = "11", topicId = "11")
        compose.onAllNodesWithContentDescription("首页")[0].performTouchInput { doubleClick() }
        node("CBA 全明星名单")
    }

    @Test
    fun zoneTabOpensATopicSortsAndFavouritesIt() {
        node("忽略此版本").performClick()
        tab("专区")
        node("6 热度").performClick()
        node("最新发布").performClick()
        node("季后赛预测帖")
        compose.onAllNodesWithContentDescription("收藏专区")[0].performClick()
        compose.waitUntil(15_000) { HupuPrefs.loadFavoriteTopics().any { it.name == "NBA" } }
        // a board with no sort tabs yet (its page fails) shows none, not those of the board before it
        HupuPrefs.toggleFavoriteTopic(HupuTopicInfo("https://bbs.hupu.com/topic-404", "无人区"))
        compose.back()
        // Waits for the board's in-board search to disappear, meaning the zone tab is showing
        // again, before the new favourite is opened from its list.
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("专区内搜索").fetchSemanticsNodes().isEmpty() }
        node("收藏专区").performClick()
        node("无人区").performClick()
        node("无人区", 1) // the board's own title bar
        gone("最新发布")
    }

    @Test
    fun channelPickerSavesTheChoice() {
        node("忽略此版本").performClick()
        tab("首页")
        node("管理").performClick()
        node("西甲").performClick()
        compose.waitUntil(15_000) { HupuPrefs.loadHomeTopics().any { it.name == "西甲" } }
        // with a channel of its own beside it, 热帖 can be hidden
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(15_000) { HupuPrefs.isHomeHotHidden() }
    }
}
