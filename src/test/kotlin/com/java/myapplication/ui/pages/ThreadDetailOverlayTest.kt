/*
 * Robolectric tests of the thread overlay. Each test builds a thread in ForumStandIn's maps, opens
 * it with alice signed in and acts on it. It then checks either the screen or the server's maps,
 * which the app's requests change. bob writes the threads and replies by default, so alice acts on
 * another user's content unless a test passes author = alice. The history page stays composed
 * underneath, so several lookups skip its nodes by index or filter. Waits go through waitFor and
 * until with a 15 000 ms limit, because the server's answers arrive asynchronously.
 */
package com.java.myapplication.ui.pages

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.core.view.children
import com.java.myapplication.StandInRule
import com.java.myapplication.back
import com.java.myapplication.putImage
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuEmbed
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.Vote
import com.java.myapplication.ui.ActivityComposeRule
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.ui.components.SecondaryPage
import com.java.myapplication.waitText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The thread overlay against the forum's stand-in, opened from the history page as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class ThreadDetailOverlayTest {
    @get:Rule val rule = ActivityComposeRule()
    private val compose get() = rule.compose
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    /**
     * puid strings: alice's is read back from HupuAccount once her cookie is saved, and bob's is
     * cut from his cookie because he is never signed in on the app.
     */
    private lateinit var alice: String
    private lateinit var bob: String
    /**
     * Set by thread(); a test must call that before reply() or open(), both of which read it.
     */
    private lateinit var thread: ForumStandIn.Thread

    @Before
    fun setUp() {
        HupuAccount.saveCookies(forum.signIn("alice"))
        alice = HupuAccount.myPuid()
        bob = forum.signIn("bob").substringAfter("puid=")
    }

    private fun thread(author: String = bob, voteId: Int = 0) {
        // System.nanoTime gives a tid far above the server's counter ids, which start at 1001, and
        // different in each test; fid and topicId are both fixed at "1".
        thread = ForumStandIn.Thread(System.nanoTime().toString(), "1", "1", "帖子标题", author, content = "<p>主贴正文</p>", voteId = voteId)
        forum.threads[thread.tid] = thread
    }

    /**
     * Replies are put straight into the server's map as bob, not sent through the app; passing a
     * floor's pid as quote makes the new reply a sub-reply of that floor.
     */
    private fun reply(text: String, quote: String = ""): String =
        forum.addReply(thread.tid, bob, "<p>$text</p>", quote).pid

    /** Opens the thread from its history entry (counts no test looks for); the history page stays under the overlay. */
    private fun open() {
        // The empty third argument is the board name;
        // reopenedFromHistoryKeepsItsBoardAndBackLeavesNoPageOpen passes "步行街" there and reads it
        // back as topicName.
        HupuPrefs.addHistory(HupuHistoryEntry(thread.tid, thread.title, "", 7, 7, 7, System.currentTimeMillis()))
        compose.setContent { HistoryPage {} }
        // The row is waited for before the click, since it need not be composed on the first
        // frame.
        waitFor(thread.title)
        compose.onNodeWithText(thread.title).performClick()
        waitFor("主贴正文")
        // After the post body appears, waitForIdle lets the rest of the overlay settle before the
        // test acts.
        compose.waitForIdle()
    }

    /**
     * Substring matching means, for example, that waitFor("回复1") is also met by "回复10" to "回复19".
     */
    private fun waitFor(text: String) = compose.waitText(text, substring = true, timeoutMs = 15_000)

    /**
     * waitUntil throws once 15 000 ms pass without check returning true, and that fails the test.
     */
    private fun until(check: () -> Boolean) = compose.waitUntil(15_000) { check() }

    /**
     * The overlay must be open for index 1 to exist.
     */
    private fun mainList() = compose.onAllNodes(hasScrollToKeyAction())[1] // [0] is the history list

    @Test
    fun opensPostAndPagesRepliesNextJumpAndDirection() {
        thread()
        // The steps below assume pages of 20 replies: 1–20 on page 1, 21–40 on page 2 and 41–45 on
        // page 3.
        val pids = (1..45).map { reply("回复$it") }
        open()
        waitFor("回复1")
        // Item keys are "r" plus the pid; scrolling to reply 20 and then to the footer is expected
        // to load page 2.
        mainList().performScrollToKey("r" + pids[19])
        mainList().performScrollToKey("footer")
        // performScrollToKey throws while the key is absent, so runCatching turns it into a check
        // that is retried until page 2 has arrived.
        until { runCatching { mainList().performScrollToKey("r" + pids[20]) }.isSuccess }
        waitFor("回复21")
        compose.onAllNodesWithText("/3", substring = true).filter(!hasText("/300", substring = true)).onFirst().performClick() // not the history's count
        compose.onNodeWithText("跳转页码").assertExists()
        // The first "3" node is taken as page 3 in the 跳转页码 dialog, which starts at reply 41.
        compose.onAllNodesWithText("3").onFirst().performClick()
        waitFor("回复41")
        mainList().performScrollToKey("sort")
        // Sorting by 最新 is expected to put reply 45 on the first page and drop reply 1;
        // onAllNodesWithText matches whole text here, so "回复10" does not count as "回复1".
        compose.onNodeWithText("最新").performClick()
        until { compose.onAllNodesWithText("回复45").fetchSemanticsNodes().isNotEmpty() && compose.onAllNodesWithText("回复1").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun postImageLoadsFromTheForumAndOpensTheViewer() {
        // ForumStandIn's route serves images by path on any host it does not otherwise answer, so
        // the hoopchina address below reaches these bytes.
        forum.putImage("/post/a.png", 0x3366CC)
        thread()
        thread.content += "<p><img src=\"https://i1.hoopchina.com.cn/post/a.png\"></p>"
        open()
        // The image node can exist before its image is laid out; a height above zero is taken as
        // loaded.
        until { compose.onNodeWithContentDescription("图片").fetchSemanticsNode().size.height > 0 }
        compose.onNodeWithContentDescription("图片").performClick()
        // "1/1" is expected as the viewer's counter for a post holding one image.
        waitFor("1/1")
    }

    @Test
    fun linkCardsOpenTheirAddressesInTheBrowser() {
        thread()
        // b.png is never put on the server, which answers 404 for it; the links between and after
        // these images must still open.
        val picture = "<p><img src=\"https://i1.hoopchina.com.cn/post/b.png\"></p>"
        thread.content += picture + "<p><a href=\"https://bbs.hupu.com/654321.html\">另一个帖子</a></p>" + picture +
            "<p><a href=\"https://example.com/news/1\">外站新闻</a></p>"
        open()
        val app = shadowOf(compose.activity.application)
        compose.onNodeWithText("另一个帖子").performClick()
        // Each tap is expected to start an activity whose data is the link's address, and the
        // application shadow records that start; the forum's own thread link is handled the same
        // way as the outside one.
        assertEquals("https://bbs.hupu.com/654321.html", app.nextStartedActivity.dataString)
        compose.onNodeWithText("外站新闻").performClick()
        assertEquals("https://example.com/news/1", app.nextStartedActivity.dataString)
    }

    @Test
    fun reopenedFromHistoryKeepsItsBoardAndBackLeavesNoPageOpen() {
        thread()
        // The page count before opening; the test ends by checking that every page it opened has
        // been closed again.
        val pages = SecondaryPage.count
        HupuPrefs.addHistory(HupuHistoryEntry(thread.tid, thread.title, "步行街", 7, 7, 7, System.currentTimeMillis()))
        var shown by mutableStateOf(true)
        // The history's back callback clears shown, so the second back below is expected to remove
        // the history page itself.
        compose.setContent { if (shown) HistoryPage { shown = false } }
        waitFor(thread.title)
        compose.onNodeWithText(thread.title).performClick()
        waitFor("主贴正文")
        // The entry is expected to keep "步行街" after the thread opens.
        assertEquals("步行街", HupuPrefs.loadHistory().first().topicName)
        // The first back is expected to close only the overlay; the second one, after the post
        // body is gone, leaves history.
        compose.back()
        until { compose.onAllNodesWithText("主贴正文").fetchSemanticsNodes().isEmpty() }
        compose.back()
        until { !shown }
        compose.waitForIdle()
        assertEquals(pages, SecondaryPage.count)
    }

    @Test
    fun embedPageShowsItsSpinnerOverTheWebViewWhileLoading() {
        compose.setContent { EmbedWebPage(HupuEmbed("赛程", "", "https://example.com/a")) {} }
        // The WebView lives in the view tree outside Compose semantics, so it is found by walking
        // the window's views.
        until { findWebView(compose.activity.window.decorView) != null }
        // An indeterminate progress indicator must be displayed while the WebView is present,
        // meaning it is drawn over the page as it loads.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo, ProgressBarRangeInfo.Indeterminate))
            .assertIsDisplayed()
    }

    /**
     * Depth-first: returns the view if it is a WebView, else the first match among its children,
     * else null.
     */
    private fun findWebView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::findWebView)

    @Test
    fun tappingTheAuthorOpensTheirUserPage() {
        thread()
        open()
        waitFor("主贴正文")
        // bob wrote the thread, so tapping the first node named bob is expected to open his page,
        // where "推荐" appears.
        compose.onAllNodesWithText("bob").onFirst().performClick()
        waitFor("推荐")
    }

    @Test
    fun floorShowsSubRepliesAndLoadsMore() {
        thread()
        val floor = reply("楼层")
        (1..11).forEach { reply("楼中$it", floor) }
        open()
        compose.onNodeWithText("查看 11 条回复").performClick()
        waitFor("楼中1")
        // The sub-reply list is told apart from the main list by holding "的回复" text.
        val floorList = compose.onNode(hasScrollToKeyAction() and hasAnyDescendant(hasText("的回复", substring = true)))
        // Sub-reply keys are "s" plus the pid; 楼中10 is found by the content stored for it.
        floorList.performScrollToKey("s" + forum.replies.values.first { it.content == "<p>楼中10</p>" }.pid)
        compose.onNodeWithText("加载更多回复").performClick()
        waitFor("楼中11")
    }

    @Test
    fun lightsAndUnlightsAReply() {
        thread()
        val pid = reply("好帖")
        open()
        waitFor("好帖")
        // The request finishes asynchronously, so the test waits on the server's lights set; the
        // button is then expected to read 已点亮, and tapping that removes the light.
        compose.onNodeWithContentDescription("点亮").performClick()
        until { alice in forum.replies[pid]!!.lights }
        compose.onNodeWithContentDescription("已点亮").performClick()
        until { alice !in forum.replies[pid]!!.lights }
    }

    @Test
    fun collectsAndRecommends() {
        thread()
        open()
        compose.onNodeWithText("收藏").performClick()
        until { alice in thread.collectors }
        compose.onNodeWithText("已收藏").assertExists()
        // The second "0" label is taken as the recommend button, because a new thread starts with
        // zero counts.
        compose.onAllNodesWithText("0")[1].performClick()
        until { alice in thread.recommends }
    }

    @Test
    fun repliesWithTextAndRefusesEmpty() {
        thread()
        open()
        compose.onNodeWithText("写评论").performClick()
        compose.onNodeWithText("回复楼主").assertExists()
        // An empty send is expected to bring the 内容不能为空 toast and leave the reply box open.
        compose.onNodeWithText("发送").performClick()
        until { HuzaiToast.message == "内容不能为空" }
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("新的回复") // [0] is the history's search
        compose.onNodeWithText("发送").performClick()
        // The server stores content exactly as sent, so the app is expected to wrap the plain text
        // in <p>…</p>.
        until { forum.replies.values.any { it.tid == thread.tid && it.content == "<p>新的回复</p>" } }
        waitFor("新的回复")
        // After a successful send the reply box is expected to close.
        compose.onNodeWithText("回复楼主").assertDoesNotExist()
    }

    @Test
    fun votesInThePost() {
        // Vote 77 with two options; the thread points to it through voteId.
        forum.votes[77] = Vote(77, "谁赢", listOf("主队", "客队"))
        thread(voteId = 77)
        open()
        // Waits until "加载中…" is gone, meaning the vote has loaded, before scrolling to it.
        until { compose.onAllNodesWithText("加载中…").fetchSemanticsNodes().isEmpty() }
        mainList().performScrollToKey("footer")
        compose.onNodeWithText("客队").performClick()
        compose.onNodeWithText("提交投票").performClick()
        // Options are numbered from 1, so choosing 客队, the second option, is stored as the ballot
        // [2].
        until { forum.votes[77]!!.ballots[alice] == listOf(2) }
        until { HuzaiToast.message == "投票成功" }
    }

    @Test
    fun deletesOwnThreadAndCloses() {
        // alice must be the author for "删除帖子" to be offered to her.
        thread(author = alice)
        open()
        compose.onNodeWithContentDescription("删除帖子").performClick()
        compose.onNodeWithText("删除").performClick()
        until { thread.deleted }
        until { compose.onAllNodesWithText("主贴正文", substring = true).fetchSemanticsNodes().isEmpty() }
        assertEquals("已删除", HuzaiToast.message)
        compose.onNodeWithText(thread.title).assertExists() // the history's row alone: the overlay is gone
    }
}
