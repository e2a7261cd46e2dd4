/*
 * Drives HupuRepository, HupuParser and HupuVoteApi against the forum supplied by StandInRule.
 * setUp signs alice in and seeds a fresh thread by bob with 45 replies. Each test reads through
 * the repository and checks the result against the pid list that setUp recorded in posting order.
 * The expected slices follow from 20 replies per page, so 45 replies give pages of 20, 20 and 5.
 * Tests change the seeded thread and the forum maps between calls to show which reads reach the
 * forum and which the cache answers. parserEdgeCases uses no forum and feeds the parsers
 * hand-written input.
 */
package com.java.myapplication.data

import com.java.myapplication.StandInRule
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.Vote
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Thread pages, replies, floors, authors and votes through HupuRepository / HupuVoteApi against the forum's stand-in. */
@RunWith(RobolectricTestRunner::class)
class ThreadRepositoryTest {
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    private val repo = HupuRepository()
    /**
     * Holds whatever follows "puid=" in bob's sign-in string; it is passed as the author id of the
     * thread and its replies.
     */
    private lateinit var bob: String
    private lateinit var thread: ForumStandIn.Thread
    /**
     * The 45 reply ids in posting order; assertions slice this list to predict each page.
     */
    private lateinit var pids: List<String>

    @Before
    fun setUp() {
        // Only alice's cookies are saved, so alice is the signed-in user; bob signs in just to
        // obtain an id, which is why the posted reply later shows alice as author.
        HupuAccount.saveCookies(forum.signIn("alice"))
        bob = forum.signIn("bob").substringAfter("puid=")
        // A tid of its own per test: the repository's detail cache outlives the stand-in.
        thread = ForumStandIn.Thread(System.nanoTime().toString(), "1", "1", "帖子", bob, content = "<p>正文</p>")
        forum.threads[thread.tid] = thread
        // 45 replies make three pages at 20 per page (20, 20 and 5), which the paging and
        // loadRepliesPage assertions depend on.
        pids = List(45) { reply() }
    }

    /**
     * Posts one reply by bob; quote takes the pid being answered, which the floor test uses to
     * hang sub-replies under a reply.
     */
    private fun reply(quote: String = "", video: String = ""): String =
        forum.addReply(thread.tid, bob, "<p>回复</p>", quote, video = video).pid

    @Test
    fun pagesNextJumpAndDirection() = runBlocking {
        val first = repo.threadDetail(thread.tid)!!
        assertEquals(thread.title, first.thread.title)
        assertEquals("bob", first.thread.author?.name)
        assertEquals("<p>正文</p>", first.contentHtml)
        assertEquals(pids.take(20), first.replies.map { it.pid })
        // ceil(45 / 20) = 3 pages, starting at page 1.
        assertEquals(1 to 3, first.page to first.totalPages)
        assertTrue(repo.hasMoreReplies(first))

        // loadMoreReplies appends page 2 to the replies already loaded, so 40 pids appear, and
        // each reply keeps the page it came from.
        val more = repo.loadMoreReplies(first)!!
        assertEquals(pids.take(40), more.replies.map { it.pid })
        assertEquals(2, more.replies.last().page)
        // A jump replaces the list instead of appending: only the last 5 pids remain, and nothing
        // follows page 3.
        val last = repo.threadRepliesJump(thread.tid, more, 3)!!
        assertEquals(pids.drop(40), last.replies.map { it.pid })
        assertFalse(repo.hasMoreReplies(last))

        // Switching to descending order restarts from the newest reply; the next page continues
        // with the 21st to 40th newest.
        val desc = repo.repliesDirected(thread.tid, first, true)!!
        assertTrue(desc.descReplies)
        assertEquals(pids.reversed().take(20), desc.replies.map { it.pid })
        assertEquals(pids.reversed().drop(20).take(20), repo.threadRepliesNext(thread.tid, desc)!!.replies.map { it.pid })
    }

    @Test
    fun cachedDetailNeedsNoRequestAndRefreshMerges() = runBlocking {
        // Nothing is cached for a brand-new tid, which is why setUp builds the tid from
        // System.nanoTime.
        assertNull(repo.threadDetailCached(thread.tid))
        val more = repo.loadMoreReplies(repo.threadDetail(thread.tid)!!)!!
        val views = thread.views
        // A second HupuRepository still finds the detail, so the cache is not tied to one
        // instance; the same object comes back and thread.views stays unchanged, showing no
        // request was made.
        val cached = HupuRepository().threadDetailCached(thread.tid)!!
        assertSame(cached, repo.threadDetail(thread.tid))
        assertEquals(views, thread.views)

        // Removing the first reply and lighting the second makes the forced refresh differ from
        // the cached copy.
        forum.replies.remove(pids[0])
        assertNull(lightReply(thread.tid, pids[1], null))
        val merged = repo.mergeThreadDetail(more, repo.threadDetail(thread.tid, forceRefresh = true)!!)
        // Page 1 comes from the fresh read (the removed reply gone, the light counted), page 2 stays loaded.
        assertEquals(pids.drop(1).take(39), merged.replies.map { it.pid })
        assertEquals(1, merged.replies.first().lights)
        assertEquals(2, merged.page)
        assertEquals(1, merged.thread.lights)
        // Merging a detail with a different order gives back the new detail itself rather than a
        // combination.
        val desc = repo.reloadReplies(merged, true)!!
        assertSame(desc, repo.mergeThreadDetail(merged, desc))
    }

    @Test
    fun postedReplyShowsOnNextReadAndDeletedThreadIsGone() = runBlocking {
        val out = ArrayList<String>()
        // createReply returns null on success and puts the new pid into out; pids[0] is quoted.
        assertNull(createReply("新回复", emptyList(), thread.topicId, thread.fid, pids[0], thread.tid, out))
        val detail = repo.threadDetailDirected(thread.tid, descending = true, forceRefresh = true)!!
        assertEquals(out, detail.replies.take(1).map { it.pid })
        assertEquals("alice", detail.replies[0].author?.name)
        assertEquals(pids[0], detail.replies[0].quotePid)
        // 46 = 45 seeded replies plus the new one, so page 3 holds 46 - 40 = 6.
        assertEquals(46, detail.thread.replies)
        assertEquals(6, repo.loadRepliesPage(detail, 3)!!.replies.size)

        assertEquals("bob", repo.threadAuthor(thread.tid)?.name)
        // Once the thread is deleted, the detail, author and floor reads all give null.
        thread.deleted = true
        assertNull(repo.threadDetail(thread.tid, true))
        assertNull(repo.threadAuthor(thread.tid))
        assertNull(repo.floorReplies(thread.tid, HupuReply(pids[0])))
    }

    @Test
    fun floorRepliesPageByTopLevelAndTakeVideosFromThreadPages() = runBlocking {
        val floor = pids.last()
        // Twelve replies quote the last reply, making it a floor; one more reply quotes the first
        // of those, sits one level deeper and carries a video.
        val tops = List(12) { reply(floor) }
        val nested = reply(tops[0], video = "https://v/1.mp4")
        val page = repo.threadDetailDirected(thread.tid, true, true)!!
        // 13 = the 12 direct replies plus the nested one.
        assertEquals(13, page.replies.single { it.pid == floor }.totalReplies)

        val fr = repo.floorReplies(thread.tid, HupuReply(floor))!!
        // A floor page holds 10 top-level rows, each followed by its nested rows at depth 1, so
        // the video reply comes right after its parent.
        assertEquals(listOf(tops[0], nested) + tops.subList(1, 10), fr.subReplies.map { it.pid })
        assertEquals(listOf(0, 1), fr.subReplies.take(2).map { it.depth })
        assertEquals("https://v/1.mp4", fr.subReplies[1].videoUrl)
        assertTrue(fr.hasMore)
        // The next page is keyed by the pid of the last depth-0 row, not the last row, and returns
        // the remaining 2 top-level replies.
        val more = repo.floorReplies(thread.tid, HupuReply(floor), fr.subReplies.last { it.depth == 0 }.pid)!!
        assertEquals(tops.drop(10), more.subReplies.map { it.pid })
        assertFalse(more.hasMore)
    }

    @Test
    fun voteIsReadSubmittedAndReadBack() = runBlocking {
        // A multiple-choice vote over three options, allowing at most 2 choices.
        val vote = Vote(7, "谁赢", listOf("湖人", "勇士", "平"), isMulti = true, limit = 2)
        forum.votes[vote.voteId] = vote
        thread.voteId = vote.voteId
        // The content embeds the vote as a div, which contentTokens splits out as a Vote token
        // after the HTML before it.
        thread.content = "<p>来投</p><div class=\"vote\" data-vote-id=\"7\"></div>"
        val d = repo.threadDetail(thread.tid)!!
        assertEquals(HupuVote(7, "谁赢", listOf("湖人", "勇士", "平"), true, 2), d.vote)
        assertEquals(listOf(HupuParser.ContentToken.Html("<p>来投</p>"), HupuParser.ContentToken.Vote(7)),
            HupuParser.contentTokens(d.contentHtml))

        assertTrue(HupuVoteApi.getVoteInfo(7)!!.canVote)
        // Three choices exceed the limit of 2 and are refused with a message; on success submit
        // returns null and puts the result into box.
        assertEquals("选项无效", HupuVoteApi.submit(7, listOf(1, 2, 3), ArrayList()))
        val box = ArrayList<HupuVoteResult>()
        assertNull(HupuVoteApi.submit(7, listOf(1, 3), box))
        assertEquals(listOf(1, 3), box.single().myChoices)
        val read = HupuVoteApi.getVoteInfo(7)!!
        // Options are numbered from 1: choices 1 and 3 count on the first and third option.
        assertEquals(listOf(1, 0, 1), read.options.map { it.voteCount })
        assertEquals(2 to 1, read.totalVotes to read.userCount)
        assertFalse(read.canVote)
        // getVoteInfo keeps its last result where cachedVoteInfo returns it.
        assertEquals(read, HupuVoteApi.cachedVoteInfo(7))
        // The same user's second vote is refused, and after logout submit asks for login instead.
        assertTrue(HupuVoteApi.submit(7, listOf(2), ArrayList())!!.contains("已投"))
        HupuAccount.logout()
        assertEquals("请先在「我的」页登录", HupuVoteApi.submit(7, listOf(2), ArrayList()))
    }

    @Test
    fun parserEdgeCases() {
        // Not a thread page (error page, broken data): an empty detail the repository reads as gone.
        assertEquals(HupuThreadDetail(HupuThread("", "")), HupuParser.parseThreadDetail("<html>帖子不存在</html>"))
        // Missing fields fall back to defaults; an empty last page keeps its page number.
        val page = """<script id="__NEXT_DATA__" type="application/json">{"props":{"pageProps":
            {"thread":{"tid":"9","title":"t"},"vote":{"title":"no id"},"replies":{"list":[],"page":4}}}}</script>"""
        val d = HupuParser.parseThreadDetail(page)
        assertEquals(HupuThreadDetail(HupuThread("9", "t"), page = 4, totalPages = 4), d)
        // Page 4 of 4 leaves no further page.
        assertFalse(HupuRepository().hasMoreReplies(d))
        assertNull(HupuParser.parseFloorReplies("not json", HupuReply("1")))
        // Non-JSON input gives null, while an error code gives an empty HupuFloorReplies, so a
        // failed parse stays distinguishable from an empty answer.
        assertEquals(HupuFloorReplies(), HupuParser.parseFloorReplies("""{"code":1,"data":{}}""", HupuReply("1")))
        assertEquals(HupuAuthor(), HupuParser.parseThreadAuthor("""{"code":404,"msg":"帖子不存在"}"""))
        assertEquals(emptyList<HupuParser.ContentToken>(), HupuParser.contentTokens(""))
        // The &amp; in data-url comes back unescaped, and a div without data-url yields null.
        assertEquals(HupuEmbed("https://m.hupu.com/x?a=1&b=2", "", "https://m.hupu.com/x?a=1&b=2"),
            HupuEmbedParser.parse("<div class=\"hupu-embed\" data-url=\"https://m.hupu.com/x?a=1&amp;b=2\"></div>"))
        assertNull(HupuEmbedParser.parse("<div class=\"hupu-embed\" data-title=\"无链接\"></div>"))
    }
}
