/*
 * Posts threads against the forum from StandInRule, with alice signed in and a topic tree seeded:
 * two categories, three topics (湖人专区 has the zones 赛后 and 闲聊) and two tags under topic 1. One test
 * builds a draft by hand, then reads it back through HupuRepository and the image download. Two
 * tests drive PostTopicPage's title check, zone pick and keyword search. One test checks that a
 * cancelled PostTopicTopicsLoader leaves the topic list as a newer query set it.
 */
package com.java.myapplication.ui.pages

import android.net.Uri
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.java.myapplication.StandInRule
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuDraft
import com.java.myapplication.data.HupuPostApi
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.downloadImageBytes
import com.java.myapplication.stubs.ZoneCategory
import com.java.myapplication.stubs.ZoneTag
import com.java.myapplication.stubs.ZoneTopic
import com.java.myapplication.ui.ActivityComposeRule
import com.java.myapplication.ui.components.HuzaiToast
import com.java.myapplication.waitText
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Posting a thread against the forum's stand-in: the draft's uploads, vote and tag, the editor's checks and its topic search. */
@RunWith(RobolectricTestRunner::class)
class PostTopicPageTest {
    @get:Rule val rule = ActivityComposeRule()
    private val compose get() = rule.compose
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    /**
     * Topic id "1" matches the seeded 湖人专区, which has zones, so posts to it need one.
     */
    private val lakers = HupuTopicInfo("https://bbs.hupu.com/topic-1", "湖人专区", topicId = "1")

    @Before
    fun setUp() {
        HupuAccount.saveCookies(forum.signIn("alice"))
        forum.zoneCategories += listOf(ZoneCategory("1", "篮球"), ZoneCategory("2", "足球"))
        forum.zoneTopics += listOf(
            ZoneTopic("1", "1", "湖人专区", desc = "紫金军团", zones = listOf("赛后", "闲聊")),
            ZoneTopic("2", "1", "勇士专区", desc = "金州"),
            ZoneTopic("3", "2", "英超"),
        )
        forum.topicTags += listOf(ZoneTag(7, "1", "湖人总冠军", 3), ZoneTag(8, "1", "詹姆斯", 5))
    }

    /**
     * Matches substrings, with a 15 s limit, for text that arrives after network-backed loads.
     */
    private fun waitFor(text: String) = compose.waitText(text, substring = true, timeoutMs = 15_000)

    @Test
    fun publishesImageTagAndVoteAndReadsItBack() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val bytes = byteArrayOf(1, 2, 3, 4)
        // The temporary file holds the four bytes, and the later downloads must return those same
        // bytes; the !! on url fails the test if the upload returned none.
        val image = uploadImage(app, Uri.fromFile(File.createTempFile("pic", ".jpg").apply { writeBytes(bytes); deleteOnExit() }))
        val url = image.url!!
        val voteId = HupuPostApi.createVote("谁赢", listOf("湖人", "勇士"), 1, "radio")!!
        val attachments = mutableStateListOf<HupuDraft.Attachment>()
        val body = TextFieldState("今晚<看球>")
        addImageBlock(attachments, body, url)
        insertAttachment(attachments, body, HupuDraft.Attachment.Vote(HupuDraft.nextToken(), voteId, "谁赢", listOf("湖人", "勇士"), 1, "radio"))
        // Of the two tags in topic 1, only 湖人总冠军 contains 湖人; single throws if the count is not
        // exactly one.
        val tag = HupuPostApi.tags(1, "湖人").single()

        // Posted to topic 1 in zone 赛后 with the tag, and the !! fails if no tid comes back.
        val tid = HupuPostApi.createThread("湖人今晚", HupuDraft.html(body.text.toString(), attachments), 1, "赛后",
            listOf(tag.id), "", "").tid!!

        val repo = HupuRepository()
        assertEquals(listOf(tid), repo.topicPage(lakers.url, forceRefresh = true)!!.threads.map { it.tid })
        val detail = repo.threadDetail(tid, forceRefresh = true)!!
        assertEquals("湖人今晚", detail.thread.title)
        // The body text is escaped (< becomes &lt;), and the image and the vote follow in the
        // order they were inserted.
        assertEquals("<p>今晚&lt;看球&gt;</p><p><img src=\"$url\"></p><div data-vote-id=\"$voteId\"></div>", detail.contentHtml)
        assertEquals(listOf("湖人", "勇士"), detail.vote?.choices)
        assertArrayEquals(bytes, downloadImageBytes(url, null))
        // The download gives the same bytes with or without a referer.
        assertArrayEquals(bytes, downloadImageBytes(url, "https://bbs.hupu.com/"))
        assertNull(downloadImageBytes("https://i1.hoopchina.com.cn/none.png", null))
        // Posting with the tag raised its thread count by one, from 3 to 4.
        assertEquals(tag.tnum + 1, HupuPostApi.tags(1, "湖人").single().tnum)
        // A topic with zones takes no thread without one.
        assertEquals("请选择子版块", HupuPostApi.createThread("标题", "<p>正文</p>", 1, "", emptyList(), "", "").error)
    }

    @Test
    fun emptyTitleGetsItsMessageThenPostsToTheZone() {
        var posted: HupuThread? = null
        compose.setContent { PostTopicPage(lakers, {}) { posted = it } }
        waitFor("赛后")
        // Two text fields, fetched once: [0] is the title and [1] is the body.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[1].performTextInput("正文一行")
        compose.onNodeWithText("发布").performClick()
        compose.waitUntil(15_000) { HuzaiToast.message == "标题不能为空" }
        // The empty title stops the publish before anything reaches the forum.
        assertTrue(forum.threads.isEmpty())

        fields[0].performTextInput("新帖")
        // The zone must be picked, because topic 1 rejects a thread without one.
        compose.onNodeWithText("赛后").performClick()
        compose.onNodeWithText("发布").performClick()
        compose.waitUntil(15_000) { posted != null }
        val thread = forum.threads.getValue(posted!!.tid)
        // The single body line is wrapped in one paragraph.
        assertEquals("新帖" to "<p>正文一行</p>", thread.title to thread.content)
        assertEquals("1", thread.topicId)
    }

    @Test
    fun aTopicSearchCancelledByANewerQueryWritesNothing() = runBlocking {
        // An empty list means results are shown; null is the reset a newer query makes.
        val topics = mutableStateOf<List<HupuPostApi.Topic>?>(listOf())
        val loader = PostTopicTopicsLoader(mutableStateOf("勇士"), mutableStateOf(null), topics, mutableStateOf(null),
            mutableStateOf(emptyList()), mutableStateOf(null))
        val load = launch { loader.load() }
        yield() // the remote search is under way
        topics.value = null // as the newer query's load starts it
        // The load is cancelled after null is written, and the assertion shows that the cancelled
        // load did not overwrite it.
        load.cancelAndJoin()
        assertNull(topics.value)
    }

    @Test
    fun topicSearchByKeywordThenPick() {
        compose.setContent { PostTopicPage(null, {}, {}) }
        waitFor("勇士专区")
        // 金州 is only 勇士专区's desc, so the search matches descriptions and filters 湖人专区 out.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("金州")
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("湖人专区").fetchSemanticsNodes().isEmpty() &&
                compose.onAllNodesWithText("勇士专区").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("勇士专区").performClick()
        // Picking a topic shows it in the editor as 专区：勇士专区.
        waitFor("专区：勇士专区")
    }
}
