/*
 * Renders ScoreScreen, or a single picker sheet, under Robolectric at a fixed phone size, and
 * checks what the NBA and football channels show. Data is seeded into the forum from StandInRule
 * before the content is set. Tests click through tabs by their visible labels and wait for text
 * with waitText or waitGone. Rows are ordered by comparing the y position of their text. The
 * football tests also cover caching: one empties the forum after a first read and expects the
 * board back from memory, and the other writes a board into DqDiskCache and stops the forum to
 * read it back.
 */
package com.java.myapplication.ui

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.java.myapplication.ScoreScreen
import com.java.myapplication.StandInRule
import com.java.myapplication.data.DqDiskCache
import com.java.myapplication.data.DqRankApi
import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.NbaPlayerRow
import com.java.myapplication.data.NbaTableSection
import com.java.myapplication.data.NbaTeamStats
import com.java.myapplication.stubs.FootballTie
import com.java.myapplication.stubs.ForumStandIn
import com.java.myapplication.stubs.NbaGame
import com.java.myapplication.stubs.NbaPlayer
import com.java.myapplication.stubs.NbaTeam
import com.java.myapplication.stubs.ScheduledMatch
import com.java.myapplication.stubs.ScoreNode
import com.java.myapplication.ui.pages.NbaPlayerPickerSheet
import com.java.myapplication.waitText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneId

/** The NBA and football pages opened from the score tab, against the forum's stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class NbaPagesTest {
    @get:Rule val rule = ActivityComposeRule()
    /**
     * A getter, so each use reads the compose rule from rule.
     */
    private val compose get() = rule.compose
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    /**
     * The device's local date string, shared by the schedule entry and the game.
     */
    private val today = LocalDate.now().toString()
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun setUp() {
        HupuAccount.saveCookies(forum.signIn("alice"))
    }

    /**
     * Polls for up to 30 s until no node shows the text; used to see a sheet close.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * A node's top in root coordinates; a smaller value means higher on screen.
     */
    private fun y(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    private fun openChannel(label: String) {
        compose.setContent { ScoreScreen() }
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun gameStatsShowTeamStatsKingsPkWithSwapAndPlayByPlay() {
        // Noon of today in Asia/Shanghai as epoch millis, used as the match's start.
        val noon = LocalDate.parse(today).atTime(12, 0).atZone(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli()
        forum.scoreNodes += ScoreNode("nba_match", "n1", "勇士 vs 湖人")
        // scoreBizType and scoreBizNo tie the match to the nba_match/n1 score node.
        forum.schedule += ScheduledMatch("nba", today, "n1", "勇士", "湖人", startAt = noon, status = "FINISHED", homeScore = 110, awayScore = 120,
            scoreBizType = "nba_match", scoreBizNo = "n1")
        forum.nbaGames += NbaGame("勇士", "湖人", 110, 120, today)
        // Builds a player from stat pairs; any stat not given is absent.
        fun p(name: String, team: String, vararg t: Pair<String, Int>) = NbaPlayer(name, team, 1, mapOf(*t))
        forum.nbaPlayers += listOf(
            p("詹姆斯", "湖人", "pts" to 30, "reb" to 8, "asts" to 9, "stl" to 2, "blk" to 1, "fgm" to 11, "fga" to 20, "tpm" to 3, "tpa" to 7, "ftm" to 5, "fta" to 6),
            p("浓眉", "湖人", "pts" to 12, "fgm" to 5, "fga" to 9),
            p("库里", "勇士", "pts" to 35, "reb" to 5, "asts" to 6, "stl" to 1, "fgm" to 12, "fga" to 22, "tpm" to 7, "tpa" to 13, "ftm" to 4, "fta" to 4),
            p("格林", "勇士", "pts" to 8, "reb" to 9, "asts" to 7, "stl" to 2, "blk" to 1, "fgm" to 3, "fga" to 6),
        )
        openChannel("NBA")
        compose.waitText("湖人")
        compose.onAllNodesWithText("湖人").onFirst().performClick()
        compose.waitText("技术统计")
        compose.onNodeWithText("技术统计").performClick()
        compose.waitText("球队统计")
        // 詹姆斯 11 of 20 plus 浓眉 5 of 9 gives 16 of 29, and 16 / 29 = 55.17% is shown as 55.2%.
        compose.onNodeWithText("55.2%(16-29)").assertExists() // 湖人's total field goals, left
        val list = compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("球队统计")))
        list.performScrollToNode(hasText("本场数据帝"))
        compose.waitText("格林") // 勇士's 篮板 king
        list.performScrollToNode(hasText("球员 PK"))
        // 浓眉 is not shown before the swap.
        compose.onNodeWithText("浓眉").assertDoesNotExist()
        // The first 换人 button opens the picker for 湖人.
        compose.onAllNodesWithContentDescription("换人").onFirst().performClick()
        compose.waitText("选择球员 · 湖人")
        compose.onNodeWithText("浓眉").performClick()
        waitGone("选择球员 · 湖人")
        compose.onNodeWithText("浓眉").assertExists()

        compose.onNodeWithText("文字实录").performClick()
        // The quarter-end line is matched by substring.
        compose.waitText("第4节结束", substring = true)
        compose.waitText("詹姆斯等本节得30分")
        compose.onNodeWithText("第 4 节").assertExists()
    }

    @Test
    fun playerPickerRowWithoutPointsShowsNoBareUnit() {
        // 新秀 has no points entry, so its line shows the position G alone, without a 分 suffix.
        val rows = listOf(NbaPlayerRow("浓眉", "F", listOf("12")), NbaPlayerRow("新秀", "G", emptyList()))
        compose.setContent { NbaPlayerPickerSheet(true, "湖人", NbaTeamStats("湖人", listOf(NbaTableSection("", listOf("得分"), rows))), "", {}, {}) }
        compose.waitText("新秀")
        compose.onNodeWithText("F · 12分").assertExists()
        compose.onNodeWithText("G").assertExists()
    }

    @Test
    fun nbaStandingsAndPlayerTableSortByColumn() {
        // Two teams in different conferences, keyed by name.
        forum.nbaTeams += listOf(NbaTeam("凯尔特人", "东部", "大西洋"), NbaTeam("雷霆", "西部", "西北")).associateBy { it.name }
        forum.nbaGames += NbaGame("凯尔特人", "雷霆", 110, 100)
        forum.nbaPlayers += listOf(
            NbaPlayer("甲", "凯尔特人", 1, mapOf("fgm" to 10, "fga" to 20)),
            NbaPlayer("乙", "凯尔特人", 1, mapOf("fgm" to 9, "fga" to 30)),
            NbaPlayer("丙", "雷霆", 1, mapOf("fgm" to 4, "fga" to 5)),
        )
        openChannel("NBA")
        compose.onNodeWithText("数据").performClick()
        compose.waitText("东部")
        compose.onNodeWithText("西部").assertExists()
        compose.onNodeWithText("雷霆").assertExists()
        // After the first click 数据 matches more than one node; the last match is clicked.
        compose.onAllNodesWithText("数据").onLast().performClick()
        compose.onNodeWithText("投篮").performClick()
        compose.waitText("投篮出手")
        // By percentage: 丙 4/5 = 80%, 甲 10/20 = 50%, 乙 9/30 = 30%.
        assertTrue(y("丙") < y("甲") && y("甲") < y("乙")) // by percentage, as served
        compose.onNodeWithText("投篮出手").performClick()
        compose.waitForIdle()
        // By attempts: 乙 30, 甲 20, 丙 5.
        assertTrue(y("乙") < y("甲") && y("甲") < y("丙")) // by attempts, most first
    }

    @Test
    fun footballStandingsWithKnockoutRankingByMetricAndCachedRepeat() {
        // Data under 43 is what the 中超 board shows here; 4 and 3 feed the 英超 and 西甲 boards opened
        // later.
        forum.matches["43"] = mutableListOf(ForumStandIn.Match("泰山", "海港", 2, 1), ForumStandIn.Match("海港", "国安", 3, 0))
        forum.footballTies["43"] = mutableListOf(FootballTie("sf", "泰山", "国安", 1, 0), FootballTie("sf", "海港", "申花", 0, 2))
        forum.matches["4"] = mutableListOf(ForumStandIn.Match("阿森纳", "切尔西", 1, 0))
        forum.matches["3"] = mutableListOf(ForumStandIn.Match("皇马", "巴萨", 1, 0))
        forum.playerStats["43"] = mutableListOf(ForumStandIn.PlayerStat("张三", "泰山", "goals", 5), ForumStandIn.PlayerStat("李四", "海港", "goals", 7))
        openChannel("中超")
        compose.onNodeWithText("数据").performClick()
        compose.waitText("半决赛")
        compose.onNodeWithText("1 - 0").assertExists()
        compose.onNodeWithText("申花").assertExists()
        compose.onNodeWithText("球员榜").performClick()
        compose.waitText("李四")
        // 李四's 7 goals rank above 张三's 5.
        assertTrue(y("李四") < y("张三"))

        // 中超 leaves the overlay's two kept boards; coming back, the memory cache answers without the forum
        forum.matches.remove("43"); forum.footballTies.clear()
        // Leave 中超 through two other leagues, then return to it.
        compose.onNodeWithText("积分榜").performClick()
        compose.onAllNodesWithText("英超").onLast().performClick()
        compose.waitText("阿森纳")
        compose.onNodeWithText("西甲").performClick()
        compose.waitText("皇马")
        compose.onAllNodesWithText("中超").onLast().performClick()
        compose.waitText("半决赛")
        // The knockout tie still shows even though the forum no longer holds it.
        compose.onNodeWithText("申花").assertExists()
    }

    @Test
    fun footballBoardOnDiskShowsWhenOffline() {
        // Points the disk cache at the test's temporary folder.
        DqDiskCache.init(tmp.root)
        forum.matches["5"] = mutableListOf(ForumStandIn.Match("拜仁", "多特", 2, 0))
        // Fetches league 5's standing while the forum is up and stores it under 5_0, where the 德甲
        // board later finds it.
        DqDiskCache.write("5_0", runBlocking { DqRankApi.standing("5") })
        forum.matches["9"] = mutableListOf(ForumStandIn.Match("国米", "米兰", 2, 1))
        openChannel("中超")
        compose.onNodeWithText("数据").performClick()
        compose.onNodeWithText("意甲").performClick()
        compose.waitText("国米")
        // After stop, 德甲 can come only from the disk copy.
        forum.stop()
        compose.onNodeWithText("德甲").performClick()
        compose.waitText("拜仁")
        // a board that fails, then back to one held in memory: the board shows, not the failure
        compose.onNodeWithText("法甲").performClick()
        // 法甲 has no cached copy, so it fails and offers a retry.
        compose.waitText("点击重试")
        compose.onNodeWithText("德甲").performClick()
        waitGone("点击重试")
        compose.onNodeWithText("拜仁").assertExists()
    }
}
