/*
 * Runs HupuRepository, the HupuParser page parsers and HupuPostApi against the forum supplied by
 * StandInRule. setUp seeds users bob and alice (alice signed in), two categories and two topics
 * with ids 10 and 20. Threads go to topic 10 by bob unless a test says otherwise. Several tests
 * change the forum after a first read to show that cached answers persist until forceRefresh is
 * passed. The last test wraps hand-written JSON in a page with forum.page and checks the parsers'
 * fallbacks for missing fields.
 */
package com.java.myapplication.data

import com.java.myapplication.StandInRule
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.ZoneCategory
import com.java.myapplication.stubs.ZoneTag
import com.java.myapplication.stubs.ZoneTopic
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Categories, boards, topic pages, search, user space and the posting API against the forum's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ZoneRepositoryTest {
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    private val repo = HupuRepository()
    /**
     * Found by name after sign-in; tests use their puid as author id and their euid for space
     * queries.
     */
    private lateinit var me: ForumStandIn.User
    private lateinit var bob: ForumStandIn.User
    private val lakersUrl = "https://bbs.hupu.com/topic-10"

    @Before
    fun setUp() {
        // bob signs in only to exist as a user; alice's cookies are the ones saved, so alice acts
        // as me.
        forum.signIn("bob")
        HupuAccount.saveCookies(forum.signIn("alice"))
        me = forum.users.values.single { it.name == "alice" }
        bob = forum.users.values.single { it.name == "bob" }
        forum.zoneCategories += listOf(ZoneCategory("1", "篮球"), ZoneCategory("2", "足球"))
        // Topic 10 carries a description and two zones, which the board info and the posting API
        // report.
        forum.zoneTopics += listOf(ZoneTopic("10", "1", "湖人专区", desc = "紫金军团", zones = listOf("赛事", "闲聊")), ZoneTopic("20", "2", "曼联专区"))
    }

    private fun thread(title: String, topicId: String = "10", author: String = bob.puid) =
        forum.addThread(title, author, topicId = topicId)

    private fun reply(t: ForumStandIn.Thread, puid: String = me.puid) =
        forum.addReply(t.tid, puid, "回复", createdAt = System.currentTimeMillis() + 60_000)

    @Test
    fun boardAndCachedCategories() = runBlocking {
        thread("湖人赢了")
        assertEquals(listOf("湖人专区"), repo.board()!!.hotTopics.map { it.name })
        val cats = repo.categories()
        assertEquals(listOf("篮球", "足球"), cats.map { it.name })
        assertEquals(HupuTopicInfo(lakersUrl, "湖人专区", "", "10", "紫金军团", "0", "1人参与"), cats[0].topics.single())
        // A category added after the first read stays hidden until forceRefresh, because
        // categories() answers from its cache.
        forum.zoneCategories += ZoneCategory("3", "综合")
        assertEquals(2, repo.categories().size)
        assertEquals(3, repo.categories(forceRefresh = true).size)
    }

    @Test
    fun topicPageSortTabsAndLastPage() = runBlocking {
        val ts = (1..25).map { thread("帖$it") }
        reply(ts[0])
        val first = repo.topicPage(lakersUrl)!!
        // 25 threads at 20 per page make 2 pages.
        assertEquals(listOf(1, 2, 20), listOf(first.page, first.totalPages, first.threads.size))
        assertEquals(ts[0].tid, first.threads[0].tid)
        assertEquals(listOf(1, "bob", "湖人专区"), first.threads[0].run { listOf(replies, author?.name, topic?.name) })
        assertEquals(listOf("最新回复", "最新发布", "热帖"), first.sortTabs.map { it.title })
        // The second tab orders by newest post, so the last thread created leads; its page 2 holds
        // the five oldest, newest first.
        val newest = first.sortTabs[1].url
        assertEquals(ts.last().tid, repo.topicPage(newest)!!.threads[0].tid)
        val last = repo.topicPage(newest, 2)!!
        assertEquals(2, last.page)
        assertEquals(ts.take(5).reversed().map { it.tid }, last.threads.map { it.tid })
    }

    @Test
    fun deletedThreadLeavesItsTopicPage() = runBlocking {
        val mine = thread("我的帖", author = me.puid)
        val other = thread("别人的帖")
        assertEquals(2, repo.topicPage(lakersUrl)!!.threads.size)
        // deleteThread returns null on success or a message; another user's thread is refused.
        assertEquals("只能删除自己的帖子", HupuPostApi.deleteThread(other.tid))
        assertNull(HupuPostApi.deleteThread(mine.tid))
        assertTrue(mine.deleted)
        // The cached topic page still lists the deleted thread until forceRefresh.
        assertEquals(2, repo.topicPage(lakersUrl)!!.threads.size)
        assertEquals(listOf(other.tid), repo.topicPage(lakersUrl, forceRefresh = true)!!.threads.map { it.tid })
        // A second delete reports the thread as gone.
        assertEquals("帖子不存在", HupuPostApi.deleteThread(mine.tid))
    }

    @Test
    fun searchFiltersSortsAndPages() = runBlocking {
        val a = thread("湖人 詹姆斯")
        // b matches by its content only and sits in topic 20.
        val b = thread("曼联 比赛", "20").apply { content = "<p>詹姆斯 来看球</p>" }
        thread("无关")
        val all = repo.search("詹姆斯")!!
        assertEquals(listOf(a.tid, b.tid), all.items.map { it.tid })
        assertEquals(listOf("詹姆斯 来看球", "曼联专区", "bob"), all.items[1].run { listOf(desc, forumName, username) })
        // 2 hits fit in 1 page.
        assertEquals(listOf(2L, 1L), listOf(all.count, all.totalPages.toLong()))
        // createtime order puts the newer b first, and topicId narrows the search to one topic.
        assertEquals(listOf(b.tid, a.tid), repo.search("詹姆斯", sort = "createtime")!!.items.map { it.tid })
        assertEquals(listOf(b.tid), repo.search("詹姆斯", topicId = "20")!!.items.map { it.tid })
        assertTrue(repo.search("詹姆斯", page = 2)!!.items.isEmpty())
    }

    @Test
    fun userSpaceListsAndProfile() = runBlocking {
        val own = thread("bob 的帖")
        // alice's thread that bob recommended, collected and answered 25 times, so it shows in
        // bob's recommends, favorites and replies but not in his threads.
        val liked = thread("别的帖", author = me.puid).apply { recommends += bob.puid; collectors += bob.puid }
        repeat(25) { reply(liked, bob.puid) }
        // The pair makes bob follow alice, so bob has 1 follow and 0 fans.
        forum.follows += bob.puid to me.puid
        val p = repo.userProfile(bob.puid)!!
        assertEquals(listOf(bob.euid, "bob", "1", "0"), listOf(p.euid, p.name, "${p.followCount}", "${p.fansCount}"))
        assertEquals(listOf(own.tid), repo.spaceThreads(p.euid, 1).map { it.tid })
        assertTrue(repo.spaceThreads(p.euid, 2).isEmpty())
        assertEquals(listOf(liked.tid), repo.spaceRecommends(p.euid, 1).map { it.tid })
        assertEquals(listOf(liked.tid), repo.spaceFavorites(p.euid, 1).map { it.tid })
        // Replies page by cursor: the first call passes 0 and returns 20 replies plus the cursor
        // for the next call; 25 replies give 20, then 5, then none.
        val (page1, cursor) = repo.spaceReplies(p.euid, 1, 0)
        assertEquals(listOf(20, 1), listOf(page1.size, page1.map { it.threadTitle }.distinct().size))
        val (page2, end) = repo.spaceReplies(p.euid, 2, cursor)
        assertEquals(5, page2.size)
        assertTrue(repo.spaceReplies(p.euid, 3, end).first.isEmpty())
        // A middle argument of 0 lists whom a user follows (bob follows alice); 1 lists who
        // follows them (alice is followed by bob).
        assertEquals(listOf(HupuFollowUser(me.puid, "alice", me.avatar)), repo.spaceFollows(p.euid, 0, 1))
        assertEquals(listOf(bob.puid), repo.spaceFollows(me.euid, 1, 1).map { it.puid })
    }

    @Test
    fun postApiListsAndWrites() = runBlocking {
        thread("帖")
        // With no keyword, topic 10 gives both of its tags, the one with 9 first; with 詹 only tag
        // 1 matches, since tag 3 belongs to topic 20.
        forum.topicTags += listOf(ZoneTag(1, "10", "詹姆斯", 5), ZoneTag(2, "10", "湖人新闻", 9), ZoneTag(3, "20", "詹姆斯", 1))
        assertEquals(listOf(HupuPostApi.Cate(1, "篮球"), HupuPostApi.Cate(2, "足球")), HupuPostApi.cates())
        assertEquals(HupuPostApi.Topic(10, "湖人专区", null, "紫金军团", "1", 1), HupuPostApi.topicsByCate(1).single())
        assertEquals(listOf(10), HupuPostApi.searchTopics("紫金").map { it.id })
        assertEquals(listOf("赛事", "闲聊"), HupuPostApi.zones(10).map { it.name })
        assertEquals(listOf("湖人新闻", "詹姆斯"), HupuPostApi.tags(10, "").map { it.name })
        assertEquals(listOf(1), HupuPostApi.tags(10, "詹").map { it.id })
        // createVote returns the new vote id, and gives null for a single choice.
        val vid = HupuPostApi.createVote("谁是MVP", listOf("詹姆斯", "库里"), 1, "radio")!!
        assertEquals(listOf("詹姆斯", "库里"), forum.createdVotes[vid]!!.choices)
        assertNull(HupuPostApi.createVote("单选", listOf("只有一个"), 1, "radio"))
        // A cover is found only for a path the forum holds image bytes for.
        forum.images["/v/a.mp4"] = byteArrayOf(1)
        assertNotNull(HupuPostApi.videoCover("https://video.hupu.com/v/a.mp4"))
        assertNull(HupuPostApi.videoCover("https://video.hupu.com/v/none.mp4"))
        HupuAccount.logout()
        // After logout, deleteThread asks for login.
        assertEquals("请先在「我的」页登录", HupuPostApi.deleteThread("1"))
    }

    @Test
    fun parsersOnEmptyPagesAndMissingFields() {
        // Empty or broken input gives defaults rather than exceptions; parseBoardPage alone
        // returns null.
        assertNull(HupuParser.parseBoardPage("<html></html>"))
        assertTrue(HupuParser.parseCategories("").isEmpty())
        assertEquals(HupuTopicPage(), parseTopicPage(""))
        assertEquals(HupuSearchPage(emptyList(), 1, 1), parseSearch("not a page"))
        assertEquals(HupuUserProfile(), parseUserProfile(""))
        assertEquals(emptyList<HupuProfileReply>() to 0L, HupuParser.parseSpaceReplies("not json"))
        // Entries lacking their key field (tid, url or id) are dropped, so category 1 keeps no
        // topics.
        val html = forum.page(JSONObject("""{"threads":[{"tid":"7"},{"title":"无 tid"}],"page":3,
            "sortTabs":[{"title":"无 url"}],"categories":[{"name":"无 id"},{"cateId":"1","topics":[{"name":"无 url"}]}]}"""))
            .getBody()!!.readUtf8()
        val p = parseTopicPage(html)
        assertEquals(listOf(HupuThread("7", "")), p.threads)
        // With no total given, totalPages falls back to the page number, 3.
        assertEquals(listOf(3, 3), listOf(p.page, p.totalPages))
        assertTrue(p.sortTabs.isEmpty())
        assertEquals(listOf(HupuCategory("1")), HupuParser.parseCategories(html))
    }
}
