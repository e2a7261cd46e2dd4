/*
 * Covers the me tab's pages by composing each one alone against the forum from StandInRule:
 * history, the home card with its sign-out, user profiles with following, notices and private
 * messages. setUp signs bob in only to learn his puid, then completes alice's login through
 * finishLogin, so HupuAccount holds her session. tearDown signs out so the account state does not
 * carry over into the next test. Pages load asynchronously, so tests wait for text or poll forum
 * state, and scrollUntil keeps swiping until a later page has arrived.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.java.myapplication.StandInRule
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuMsgBadge
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.fetchProfile
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.Pm
import com.java.myapplication.ui.ActivityComposeRule
import com.java.myapplication.waitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The me tab's pages against the forum's stand-in, signed in as alice the way the sign-in page does it. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @get:Rule val rule = ActivityComposeRule()
    private val compose get() = rule.compose
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    private lateinit var alice: ForumStandIn.User
    private lateinit var bob: ForumStandIn.User

    @Before
    fun setUp() {
        // substringAfter keeps everything after the first "puid=", so the lookup only works when
        // the puid ends the cookie string; "a=1; puid=42" gives "42". The !! fails setup if no
        // user matches.
        bob = forum.users[forum.signIn("bob").substringAfter("puid=")]!!
        assertTrue(finishLogin(forum.signIn("alice")))
        // Looking alice up by HupuAccount.myPuid checks that the login stored her puid.
        alice = forum.users[HupuAccount.myPuid()]!!
    }

    @After
    fun tearDown() {
        signOut()
    }

    /** Swipes the list up until [text] shows (the next page comes from the stand-in in between). */
    /** Swipes up until [text] shows; a slow next page is waited for by swiping on, for up to 30 s. */
    private fun scrollUntil(text: String) {
        val deadline = System.currentTimeMillis() + 30_000
        // hasText matches whole texts by default, so "回复 1" does not match "回复 10" through "回复
        // 19".
        while (compose.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isEmpty()) {
            // check throws IllegalStateException with this message once 30 s have passed.
            check(System.currentTimeMillis() < deadline) { "「$text」 not reached by scrolling" }
            // onNode requires exactly one scrollable node on the page.
            compose.onNode(hasScrollAction()).performTouchInput { swipeUp() }
            compose.waitForIdle()
            // Real time between swipes lets a page fetched off the main thread arrive.
            Thread.sleep(150)
        }
    }

    /**
     * Every reply is written as bob.
     */
    private fun reply(tid: String, text: String) = forum.addReply(tid, bob.puid, text)

    @Test
    fun historyListsAnOpenedThreadAndClears() {
        val t = forum.addThread("历史里的帖子", bob.puid)
        // The history entry is written straight to HupuPrefs, so the page only has to read it
        // back.
        HupuPrefs.addHistory(com.java.myapplication.data.HupuHistoryEntry(t.tid, t.title, "NBA", 0, 0, 0, System.currentTimeMillis()))
        compose.setContent { HistoryPage(onClose = {}) }
        compose.waitText("历史里的帖子")
        // The icon is found by its content description; index 0 takes the first match.
        compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("清空记录"))[0].performClick()
        compose.waitText("清空")
        compose.onNodeWithText("清空").performClick()
        // Polls the stored history, not the screen, to prove the confirmation cleared HupuPrefs.
        compose.waitUntil(15_000) { HupuPrefs.loadHistory().isEmpty() }
    }

    @Test
    fun signInShowsProfileCardAndBadgeThenSignsOut() {
        // A bare "puid=1" cookie does not complete a login.
        assertFalse(finishLogin("puid=1"))
        // Bob's reply on alice's own thread gives her one notice, which the badge must show as 1.
        reply(forum.addThread("我的帖", alice.puid).tid, "顶")
        var session by mutableIntStateOf(0)
        // The third argument increments session, and session is passed back in as the first
        // argument.
        compose.setContent { MeHome(session, {}, { session++ }) }
        compose.waitText("alice")
        compose.waitUntil(15_000) { HupuMsgBadge.count == 1 }
        // The cached profile holds alice's name, avatar and euid exactly as the forum has them.
        assertEquals(HupuAccount.Profile("alice", alice.avatar, alice.euid), HupuAccount.profile)
        compose.onNodeWithText("1").assertExists()
        compose.onNodeWithText("退出登录").performClick()
        compose.waitText("登录虎扑账号")
        assertFalse(HupuAccount.isLoggedIn())
        compose.waitUntil(15_000) { HupuMsgBadge.count == 0 }
        // After sign-out, fetchProfile yields null.
        assertNull(runBlocking { fetchProfile() })
    }

    /**
     * Fresh state holders and no-op callbacks for each call, so no test shares page state.
     */
    private fun userPage(puid: String) = compose.setContent {
        UserProfilePage(puid, mutableStateMapOf<String, HupuThreadDetail>(), mutableStateOf(false), mutableStateOf(false),
            mutableStateOf<HupuThread?>(null), mutableStateOf(false), mutableStateListOf(), {}, {})
    }

    @Test
    fun userPageTabsPageThroughAndFollowToggles() {
        (1..25).forEach { forum.addThread("bob帖 %02d".format(it), bob.puid) }
        // The reply is bob's, so his reply tab has one entry.
        reply(forum.threads.values.first().tid, "路过")
        // The pair is read as (follower, followed), as the later assertions on alice.puid to
        // bob.puid show, so here bob follows alice and she appears on his 关注 tab.
        forum.follows += bob.puid to alice.puid
        userPage(bob.puid)
        compose.waitText("bob帖 25")
        // bob帖 25 shows first, so the list runs newest first and 01 sits on a later page.
        scrollUntil("bob帖 01")
        // Back to the top, so the tab row is on screen again.
        compose.onNode(hasScrollAction()).performScrollToIndex(0)
        compose.onNodeWithText("回复").performClick()
        compose.waitText("回复了帖子")
        compose.onNodeWithText("关注").performClick()
        compose.waitText("alice")

        compose.onNodeWithText("+ 关注").performClick()
        compose.waitText("已关注")
        assertTrue(alice.puid to bob.puid in forum.follows)
        compose.onNodeWithText("已关注").performClick()
        compose.waitText("+ 关注")
        assertFalse(alice.puid to bob.puid in forum.follows)
    }

    @Test
    fun followedUserPageShowsFollowedAndUnfollows() {
        // Alice already follows bob before the page opens.
        forum.follows += alice.puid to bob.puid
        userPage(bob.puid)
        compose.waitText("已关注")
        compose.onNodeWithText("已关注").performClick()
        compose.waitText("+ 关注")
        assertFalse(alice.puid to bob.puid in forum.follows)
    }

    @Test
    fun noticesLoadMoreOnScroll() {
        val tid = forum.addThread("我的帖", alice.puid).tid
        (1..25).forEach { reply(tid, "回复 $it") }
        compose.setContent { NoticePage({}, {}) }
        compose.waitText("回复 25")
        scrollUntil("回复 1")
    }

    @Test
    fun pmConversationShowsOldestFirst() {
        val t = System.currentTimeMillis()
        // bob's 晚上好 is newest at t, his 早上好 is 60 s older, and alice's 中午好 falls between them at t
        // − 30 s.
        forum.pms += Pm(forum.newId(), bob.puid, alice.puid, "晚上好", t)
        forum.pms += Pm(forum.newId(), bob.puid, alice.puid, "早上好", t - 60_000)
        forum.pms += Pm(forum.newId(), alice.puid, bob.puid, "中午好", t - 30_000)
        var chat by mutableStateOf(false)
        compose.setContent { if (chat) PmChatPage(bob.puid.toLong(), bob.name) {} else PmListPage({}) { chat = true } }
        // The list row shows bob's latest message.
        compose.waitText("晚上好")
        compose.onNodeWithText("bob").performClick()
        compose.waitText("早上好")
        fun top(text: String): Float = compose.onNodeWithText(text).getUnclippedBoundsInRoot().top.value
        // Sorted by time, the chat order is 早上好, 中午好, 晚上好, from top to bottom.
        assertTrue(top("早上好") < top("中午好") && top("中午好") < top("晚上好"))
        // Opening the chat marks every message to alice as read.
        assertEquals(0, forum.pms.count { it.to == alice.puid && !it.read })
    }
}
