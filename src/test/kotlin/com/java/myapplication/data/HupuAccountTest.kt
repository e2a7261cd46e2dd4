/*
 * Signs alice in against the ForumStandIn server and gives bob a thread. It then runs the
 * account's write jobs (replies, lights, recommends, collects, follows and scores) and checks both
 * the return value and what the server stored. Each job returns null on success and a user-facing
 * message on failure, so assertions compare against null or exact strings. Repeating an action
 * shows which jobs accept a repeat and which report it.
 */
package com.java.myapplication.data

import com.java.myapplication.StandInRule
import com.java.myapplication.stubs.ForumStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account's write jobs against the forum's stand-in, as the app's client sends them. */
@RunWith(RobolectricTestRunner::class)
class HupuAccountTest {
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    private lateinit var me: ForumStandIn.User
    private lateinit var thread: ForumStandIn.Thread

    @Before
    fun setUp() {
        HupuAccount.saveCookies(forum.signIn("alice"))
        // Read while alice is the only user; once bob signs in on the next line, single() would
        // throw.
        me = forum.users.values.single()
        // bob's puid is cut from the cookie string that signIn returns, and bob authors the
        // thread, so alice acts on someone else's post.
        thread = forum.addThread("帖子", forum.users[forum.signIn("bob").substringAfter("puid=")]!!.puid)
    }

    /**
     * createReply passes the new pid back through the out list, so the helper pairs the error with
     * that list's first entry.
     */
    private fun reply(text: String = "第一行\n<第二行>"): Pair<String?, String?> = runBlocking {
        val out = ArrayList<String>()
        createReply(text, listOf("https://img/x.png"), thread.topicId, thread.fid, "", thread.tid, out) to out.firstOrNull()
    }

    @Test
    fun replyIsPostedAsRichContent() {
        val (err, pid) = reply()
        assertNull(err)
        val stored = forum.replies[pid]!!
        // Each line becomes its own <p>, the angle brackets are escaped, and the image follows as
        // a separate paragraph.
        assertEquals("<p>第一行</p><p>&lt;第二行&gt;</p><p><img src=\"https://img/x.png\"></p>", stored.content)
        assertEquals(me.puid, stored.puid)
    }

    @Test
    fun replyErrorsComeBackAsMessages() = runBlocking {
        // Blank-only text, an unknown tid and a logged-out client each get a distinct message.
        assertEquals("内容不能为空", createReply(" \n ", emptyList(), "1", "1", "", thread.tid, ArrayList()))
        assertEquals("帖子不存在", createReply("hi", emptyList(), "1", "1", "", "999", ArrayList()))
        HupuAccount.logout()
        assertFalse(HupuAccount.isLoggedIn())
        assertEquals("请先在「我的」页登录", createReply("hi", emptyList(), "1", "1", "", thread.tid, ArrayList()))
    }

    @Test
    fun lightAndCancelCountOnceAndRepeatsStillSucceed() = runBlocking {
        val pid = reply().second!!
        val state = ArrayList<String>()
        assertNull(lightReply(thread.tid, pid, state))
        // A repeated light still returns null, but the lights set holds alice's puid only once.
        // Every call appends to state, giving two "lit" entries and then two "unlit" entries.
        assertNull(lightReply(thread.tid, pid, state))
        assertEquals(setOf(me.puid), forum.replies[pid]!!.lights)
        assertNull(cancelLightReply(thread.tid, pid, me.puid, thread.fid, state))
        assertNull(cancelLightReply(thread.tid, pid, me.puid, thread.fid, state))
        assertTrue(forum.replies[pid]!!.lights.isEmpty())
        assertEquals(listOf("lit", "lit", "unlit", "unlit"), state)
        // An unknown pid is reported, and state may be passed as null.
        assertEquals("回复不存在", lightReply(thread.tid, "404", null))
    }

    @Test
    fun recommendAndCollectFlip() = runBlocking {
        assertNull(HupuAccount.recommend(thread.tid, true, thread.fid))
        assertEquals(setOf(me.puid), thread.recommends)
        assertNull(HupuAccount.recommend(thread.tid, false, thread.fid))
        assertTrue(thread.recommends.isEmpty())

        // collectState gives false or true while logged in, and null once logged out.
        assertEquals(false, collectState(thread.tid))
        assertNull(HupuAccount.threadCollect(thread.tid, true))
        assertEquals(true, collectState(thread.tid))
        assertNull(HupuAccount.threadCollect(thread.tid, false))
        assertEquals(false, collectState(thread.tid))
        HupuAccount.logout()
        assertNull(collectState(thread.tid))
    }

    @Test
    fun followAndUnfollow() = runBlocking {
        val bob = thread.authorPuid
        assertNull(followUser(bob))
        // Unlike lightReply, a repeated follow comes back as an error; a blank puid is rejected
        // with its own message.
        assertEquals("已经关注过了", followUser(bob))
        assertTrue(me.puid to bob in forum.follows)
        assertNull(HupuAccount.unfollowUser(bob))
        assertTrue(forum.follows.isEmpty())
        assertEquals("用户信息不完整", followUser(" "))
        HupuAccount.logout()
        assertEquals("请先在「我的」页登录", HupuAccount.unfollowUser(bob))
    }

    @Test
    fun scoreSaveDeleteAndLight() = runBlocking {
        assertNull(HupuAccount.scoreSave("player", "p1", 8))
        assertEquals(8, forum.scores[Triple(me.puid, "player", "p1")])
        // 11 is refused while 8 is stored, and deleting twice reports that there is no score to
        // delete.
        assertEquals("分数无效", HupuAccount.scoreSave("player", "p1", 11))
        assertNull(HupuAccount.scoreDelete("player", "p1"))
        assertEquals("还没有打分", HupuAccount.scoreDelete("player", "p1"))
        val state = ArrayList<String>()
        assertNull(HupuAccount.scoreLight("s1", "c1", true, state))
        assertEquals("已经点亮过了", HupuAccount.scoreLight("s1", "c1", true, state))
        assertNull(HupuAccount.scoreLight("s1", "c1", false, state))
        // A repeated score light is an error, and state records only the two calls that succeeded.
        assertEquals(listOf("lit", "unlit"), state)
        assertEquals("评分评论与回复仅支持虎扑官方客户端（打分不受影响）",
            HupuAccount.publishScoreComment("player", "p1", "好", "", "").error)
    }

    @Test
    fun footballDataIsFetchedAndParsed() = runBlocking {
        forum.matches["4"] = mutableListOf(ForumStandIn.Match("甲", "乙", 2, 0), ForumStandIn.Match("乙", "丙", 1, 1))
        forum.playerStats["4"] = mutableListOf(ForumStandIn.PlayerStat("张三", "甲", "goals", 2), ForumStandIn.PlayerStat("李四", "乙", "goals", 1))
        val table = DqRankParser.parseStandingSection(DqRankApi.standing("4")).tables.single()
        // 甲 won its only match 2-0, while 乙 and 丙 drew 1-1 and 乙 also lost. The table lists them
        // 甲, 丙, 乙, and 甲's row ends with 3.
        assertEquals(listOf("甲", "丙", "乙"), table.rows.map { it[1] })
        assertEquals(listOf("1", "甲", "1", "1", "0", "0", "3"), table.rows[0])
        val scorers = DqRankParser.parsePersonRanking(DqRankApi.personRanking("4", "goals")).single()
        assertEquals(listOf("1", "张三", "甲", "2"), scorers.rows[0])
        forum.stop()
        // With the server stopped, fetching and parsing the team ranking ends in an empty list
        // instead of throwing.
        assertTrue(DqRankParser.parseTeamRanking(DqRankApi.teamRanking("4", "goals")).isEmpty())
    }
}
