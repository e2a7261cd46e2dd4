/*
 * Runs ScoreScreen from its root under Robolectric, against the forum that StandInRule provides,
 * with alice's cookies saved so every request goes out as her. setUp signs in alice and bob and
 * looks up their user records. It then seeds the score tree and adds two matches dated today: a
 * finished lol match linked to score number m1, and an unplayed one. Most tests set content, wait
 * for text, click, and then check either the nodes on screen or what the forum recorded, such as
 * scores and comment lights. One test calls the page loaders directly in coroutines instead, to
 * check that each result lands under the key that was current when its fetch began.
 */
package com.java.myapplication.ui

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.java.myapplication.ScoreScreen
import com.java.myapplication.StandInRule
import com.java.myapplication.commentOnFaker
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuMatchDay
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuScoreItem
import com.java.myapplication.data.HupuSelfDetail
import com.java.myapplication.data.ScoreCommentState
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.ScheduledMatch
import com.java.myapplication.seedScoreTree
import com.java.myapplication.ui.pages.SCORE_CHANNELS
import com.java.myapplication.ui.pages.loadMorePlayerComments
import com.java.myapplication.ui.pages.loadPlayerDetail
import com.java.myapplication.ui.pages.loadSchedules
import com.java.myapplication.waitText
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.time.LocalDate

/** The score tab from its root, against the forum's stand-in: channels, schedule, match, player, comments, lights, ratings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ScoreScreenTest {
    @get:Rule val rule = ActivityComposeRule()
    /**
     * This is a getter, so rule.compose is read at each use rather than once when the test
     * instance is built.
     */
    private val compose get() = rule.compose
    @get:Rule val standIn = StandInRule()
    /**
     * Read once when JUnit builds the test instance, which it does for each test, so every test
     * sees the forum object that standIn holds at that moment.
     */
    private val forum = standIn.forum
    /**
     * LocalDate.toString gives an ISO yyyy-MM-dd string, so the seeded matches carry the current
     * local date.
     */
    private val today = LocalDate.now().toString()
    /**
     * Set in setUp; reading either user before then throws UninitializedPropertyAccessException.
     */
    private lateinit var alice: ForumStandIn.User
    private lateinit var bob: ForumStandIn.User

    @Before
    fun setUp() {
        // Only alice's cookies are stored in HupuAccount; bob is signed in just so he exists as a
        // forum user who can write comments.
        HupuAccount.saveCookies(forum.signIn("alice"))
        forum.signIn("bob")
        // first throws NoSuchElementException if no user has that name, which fails setup before
        // any test runs.
        alice = forum.users.values.first { it.name == "alice" }
        bob = forum.users.values.first { it.name == "bob" }
        forum.seedScoreTree()
        // Only g1 carries scoreBizType and scoreBizNo, so it is the match that opens the score
        // tree; g2 (HLE vs DK) is there for the team filter to remove.
        forum.schedule += listOf(
            ScheduledMatch("lol", today, "g1", "T1", "GEN", status = "FINISHED", homeScore = 2, awayScore = 1,
                scoreBizType = "lol_match", scoreBizNo = "m1"),
            ScheduledMatch("lol", today, "g2", "HLE", "DK"),
        )
    }

    /**
     * Leaves the player page still loading, so callers must wait for their own text before
     * asserting.
     */
    private fun openFaker() {
        compose.setContent { ScoreScreen() }
        compose.waitText("GEN")
        compose.onNodeWithText("GEN").performClick()
        compose.waitText("Faker")
        compose.onNodeWithText("Faker").performClick()
    }

    @Test
    fun channelsAreSaved() {
        compose.setContent { ScoreScreen() }
        compose.onNodeWithText("频道").performClick()
        // After the channel editor opens, the label can match more than one node; onLast takes the
        // later one in semantics order, and the click drops kpl.
        compose.onAllNodesWithText("王者荣耀").onLast().performClick()
        compose.waitForIdle()
        // The saved list keeps SCORE_CHANNELS' order with only kpl removed, which shows that the
        // click was persisted through HupuPrefs.
        assertEquals(SCORE_CHANNELS.map { it.first } - "kpl", HupuPrefs.loadScoreGames())
        // onNodeWithText fails when more than one node matches, so this also checks that a single
        // 王者荣耀 node remains.
        compose.onNodeWithText("王者荣耀").assertIsDisplayed()
    }

    @Test
    fun scheduleOfTheDayFiltersByTeam() {
        // Added before composition, so the kpl match is in the data while the default lol view
        // must still leave it out.
        forum.schedule += ScheduledMatch("kpl", today, "k1", "AG", "WB")
        compose.setContent { ScoreScreen() }
        compose.waitText("HLE")
        compose.onNodeWithText("AG").assertDoesNotExist()
        compose.onNodeWithText("筛选").performClick()
        compose.onAllNodesWithText("T1").onLast().performClick()
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        // With T1 as the filter, g2 (HLE vs DK) disappears and g1 (T1 vs GEN) stays.
        compose.onNodeWithText("HLE").assertDoesNotExist()
        compose.onNodeWithText("GEN").assertIsDisplayed()
        compose.onNodeWithText("王者荣耀").performClick()
        // AG shows up under kpl, so the T1 filter chosen under lol does not hide that channel's
        // match.
        compose.waitText("AG")
    }

    @Test
    fun aSwitchDuringAFetchLeavesEachResultUnderItsOwnChannelOrSort() = runBlocking {
        val repo = HupuRepository()
        val schedules = mutableStateMapOf<String, List<HupuMatchDay>>()
        val game = mutableStateOf("lol")
        val loadingGame = mutableStateOf<String?>(null)
        val schedule = launch { loadSchedules(repo, schedules, game, loadingGame, mutableIntStateOf(0)) }
        yield() // the fetch for lol is under way
        // Switching the channel while the lol fetch is suspended.
        game.value = "kpl"
        schedule.join()
        // The result is stored under lol, the channel that was current when the fetch began; kpl
        // gets no entry, and loadingGame is back to null.
        assertEquals(setOf("lol") to null, schedules.keys.toSet() to loadingGame.value)

        // Seeded before the detail load, so the first comment page has something to store.
        forum.commentOnFaker(bob.puid, "第一")
        val faker = HupuScoreItem("faker", "player", "Faker", null, "", 0, "")
        val selfs = mutableStateMapOf<String, HupuSelfDetail>()
        val comments = mutableStateMapOf<String, ScoreCommentState>()
        val sort = mutableStateOf("latest")
        val detail = launch { loadPlayerDetail(repo, faker, selfs, "p", comments, mutableStateOf(false), sort) }
        withTimeout(15_000) { while (selfs.isEmpty()) yield() } // now the first comment page is under way
        // The sort changes while the first comment page is in flight.
        sort.value = "hot"
        detail.join()
        // Keys join the prefix and the sort, as in "p" + "latest" → "p-latest"; no "p-hot" entry
        // appears, so the page stayed with the sort it started under.
        assertEquals(setOf("p-latest"), comments.keys.toSet())
        sort.value = "latest"
        // Loading more from the existing p-latest state and then flipping the sort after one yield
        // checks the same rule for later pages.
        val more = launch { loadMorePlayerComments(repo, faker, comments.getValue("p-latest"), comments, "p", mutableStateOf(false), sort) }
        yield()
        sort.value = "hot"
        more.join()
        assertEquals(setOf("p-latest"), comments.keys.toSet())
    }

    @Test
    fun matchShowsItsScoreTreeByRound() {
        // Alice's earlier 9 for faker is in the forum before the screen loads.
        forum.scores[Triple(alice.puid, "player", "faker")] = 9
        compose.setContent { ScoreScreen() }
        compose.waitText("GEN")
        compose.onNodeWithText("GEN").performClick()
        compose.waitText("Chovy")
        // Chovy appears in the round shown first; Keria only appears after switching to 第二局.
        compose.onNodeWithText("第二局").performClick()
        compose.waitText("Keria")
        compose.onNodeWithText("T1战队").assertIsDisplayed()
    }

    @Test
    fun playerDetailShowsCommentsAndSubComments() {
        // The three replies by alice carry first.id as their parent, so they nest under bob's
        // comment, while 最新的 is a separate top-level comment.
        val first = forum.commentOnFaker(bob.puid, "第一")
        (1..3).forEach { forum.commentOnFaker(alice.puid, "回复$it", first.id) }
        forum.commentOnFaker(alice.puid, "最新的")
        openFaker()
        compose.waitText("第一")
        // The expand label counts the three nested replies.
        compose.onNodeWithText("展开全部 3 条回复").performClick()
        compose.waitText("回复1")
        compose.onNodeWithText("楼中楼").assertIsDisplayed()
    }

    @Test
    fun lightingACommentReachesTheForum() {
        val c = forum.commentOnFaker(bob.puid, "好球")
        openFaker()
        compose.waitText("好球")
        compose.waitText("0") // 「好球」也是比赛页 Faker 行的热评；点亮数只在球员页的评论里
        // "0" is the light count on the player-page comment; clicking it lights that comment as
        // alice.
        compose.onNodeWithText("0").performClick()
        // Polls for a light whose first element is alice's puid and whose third is the comment id,
        // for up to 30 s.
        compose.waitUntil(30_000) { forum.scoreCommentLights.any { it.first == alice.puid && it.third == c.id } }
        // The count on screen rises from 0 to 1 after the forum records the light.
        compose.onNodeWithText("1").assertIsDisplayed()
    }

    @Test
    fun rateThenDeleteTheRating() {
        openFaker()
        compose.waitText("打分")
        compose.onNodeWithText("打分").performClick()
        compose.onNodeWithText("8").performClick()
        compose.onNodeWithText("提交").performClick()
        compose.waitText("我的评分 8")
        // The forum keys ratings by (puid, kind, id), so the 8 is stored as alice's rating of the
        // player faker.
        assertEquals(8, forum.scores[Triple(alice.puid, "player", "faker")])
        compose.onNodeWithText("我的评分 8").performClick()
        compose.onNodeWithText("取消评分").performClick()
        compose.waitText("打分")
        // After 取消评分 the entry is gone, not set to zero.
        assertEquals(null, forum.scores[Triple(alice.puid, "player", "faker")])
    }

    @Test
    fun blacklistedUsersCommentIsHidden() {
        // The blacklist goes straight into the "hupu_prefs" SharedPreferences as a JSON array of
        // objects holding bob's euid; commit writes synchronously, so it is in place before the
        // screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("hupu_prefs", Context.MODE_PRIVATE).edit()
            .putString("blacklist", JSONArray().put(JSONObject().put("euid", bob.euid)).toString()).commit()
        forum.commentOnFaker(bob.puid, "拉黑的人说")
        forum.commentOnFaker(alice.puid, "没拉黑的人说")
        openFaker()
        // Waiting for the visible comment first proves the list has loaded, so the absence check
        // that follows is meaningful.
        compose.waitText("没拉黑的人说")
        compose.onNodeWithText("拉黑的人说").assertDoesNotExist()
    }
}
