/*
 * Runs HupuRepository's score-tab calls against the ForumStandIn server seeded by seedScoreTree,
 * with alice signed in. It checks schedules, score trees and groups, comment paging and lights,
 * common subjects, and NBA tables built from seeded games and players. The rate and comment
 * helpers write straight into the server's maps, so every expected average and count can be traced
 * from the test body. The last test gives the parsers raw empty, malformed or partial pages.
 */
package com.java.myapplication.data

import com.java.myapplication.StandInRule
import com.java.myapplication.commentOnFaker
import com.java.myapplication.seedScoreTree
import com.java.myapplication.stubs.NbaGame
import com.java.myapplication.stubs.NbaPlayer
import com.java.myapplication.stubs.NbaTeam
import com.java.myapplication.stubs.ScheduledMatch
import com.java.myapplication.stubs.ScoreNode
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

/** The score tab's repository jobs against the forum's stand-in, and the parsers' edge cases. */
@RunWith(RobolectricTestRunner::class)
class ScoreRepositoryTest {
    @get:Rule val standIn = StandInRule()
    private val forum = standIn.forum
    /**
     * One repository per test instance; its schedule cache lasts as long as this object.
     */
    private val repo = HupuRepository()

    @Before
    fun setUp() {
        HupuAccount.saveCookies(forum.signIn("alice"))
        forum.seedScoreTree()
    }

    /**
     * Writes the rating straight into forum.scores under the named user's puid, without going
     * through HupuAccount.
     */
    private fun rate(user: String, bizNo: String, score: Int) {
        forum.scores[Triple(forum.users.values.first { it.name == user }.puid, "player", bizNo)] = score
    }

    private fun comment(user: String, content: String, parent: String = "") =
        forum.commentOnFaker(forum.users.values.first { it.name == user }.puid, content, parent)

    @Test
    fun scheduleByChannelAndDayWithItsBestPlayer() = runBlocking {
        // Creates bob as a user without saving his cookies, so alice remains the reader.
        forum.signIn("bob")
        rate("alice", "faker", 9); rate("bob", "faker", 8); rate("bob", "chovy", 6)
        forum.schedule += listOf(
            ScheduledMatch("lol", "2025-05-02", "g2", "HLE", "DK", startAt = 1746172800000),
            ScheduledMatch("lol", "2025-05-01", "g1", "T1", "GEN", startAt = 1746086400000, status = "FINISHED",
                homeScore = 2, awayScore = 1, scoreBizType = "lol_match", scoreBizNo = "m1"),
            ScheduledMatch("kpl", "2025-05-01", "k1", "AG", "WB"),
            ScheduledMatch("soccer-epl", "2025-05-03", "f1", "阿森纳", "切尔西", status = "FINISHED", homeScore = 0, awayScore = 1),
        )
        val days = repo.matchSchedule("lol")
        // Days come back in ascending dayTime order, although the later day was listed first.
        assertEquals(listOf("2025-05-01", "2025-05-02"), days.map { it.dayTime })
        assertEquals("05月01日 周四", days[0].dateBlock)
        val g1 = days[0].matches.single()
        // Finished 2-1, so home side T1 is the winner, and the scores come back as strings.
        assertEquals("T1", g1.winnerMemberId)
        assertEquals("2" to "1", g1.home!!.baseScore to g1.away!!.baseScore)
        // Faker's ratings 9 and 8 average to 8.5, above Chovy's 6, so Faker is the best player,
        // rated by two users.
        assertEquals(HupuPlayerScore("Faker", null, "8.5"), g1.playerScore)
        assertEquals("2人评分", g1.scoreCountText)
        assertNull(days[1].matches.single().winnerMemberId)

        val football = repo.matchSchedule("soccer-epl").single().matches.single()
        // The 0-1 result makes the away side the winner, and the repository supplies
        // football_match although the seeded match sets no score type.
        assertEquals("切尔西" to "football_match", football.winnerMemberId to football.scoreBizType)

        // A cached schedule stays until a forced refresh.
        forum.schedule += ScheduledMatch("lol", "2025-05-03", "g3", "BLG", "TES")
        // The third lol match stays unseen until forceRefresh bypasses the cached schedule; an
        // unknown channel yields no days.
        assertEquals(2, repo.matchSchedule("lol").size)
        assertEquals(3, repo.matchSchedule("lol", forceRefresh = true).size)
        assertTrue(repo.matchSchedule("none").isEmpty())
    }

    @Test
    fun scoreTreeGroupsAndNodes() = runBlocking {
        rate("alice", "chovy", 7)
        val tree = repo.scoreTree("lol_match", "m1")!!
        assertEquals("T1 vs GEN" to false, tree.name to tree.flat)
        assertEquals(listOf("r1", "r2"), tree.rounds.map { it.bizId })
        assertEquals(listOf("Faker", "Chovy"), tree.rounds[0].players.map { it.name })
        // Only Chovy has a rating (alice's 7), so the reversed averages read 7.0 then 0.0, with
        // one rater in r1. Faker's desc becomes his intro.
        assertEquals(listOf("中单", "7.0", "0.0"), listOf(tree.rounds[0].players[0].intro) + tree.rounds[0].players.map { it.scoreAvg }.reversed())
        assertEquals(1L, tree.rounds[0].scorePersonCount)
        // r2's child is team 501 rather than a player, so that round lists no players; they are
        // reached through scoreGroups instead.
        assertTrue(tree.rounds[1].players.isEmpty())

        val group = repo.scoreGroups("team", "r2").single()
        assertEquals(HupuScoreGroup(501, "T1战队", null, 501, 1), group)
        assertEquals(listOf("keria"), repo.scoreGroupNodes(group.rootNodeId).map { it.bizId })

        val flat = repo.scoreTree("lol_round", "r1")!!
        assertTrue(flat.flat)
        // A round node is flat: a single round holding its players directly.
        assertEquals(listOf("faker", "chovy"), flat.rounds.single().players.map { it.bizId })
        assertNull(repo.scoreTree("lol_match", "missing"))
    }

    @Test
    fun playerDetailShowsSavedScoreCommentsRepliesAndLights() = runBlocking {
        forum.signIn("bob")
        rate("bob", "faker", 6)
        assertNull(HupuAccount.scoreSave("player", "faker", 10))
        // bob's 6 and alice's saved 10 average to 8.0 over two raters, and alice's own 10 is
        // returned alongside.
        assertEquals(HupuSelfDetail("8.0", 2, 10), repo.scoreSelf("player", "faker", forceRefresh = true))

        val first = comment("bob", "第一")
        val replies = (1..21).map { comment("alice", "回复$it", first.id) }
        val grand = comment("bob", "楼中楼", replies[0].id)
        val hot = comment("bob", "最亮")
        (1..20).forEach { comment("bob", "灌水$it") }

        val newest = repo.scoreComments("player", "faker", 0L, true, "latest")!!
        // The top-level comments are first, hot and 灌水1 to 灌水20, 22 in all; replies are not
        // counted.
        assertEquals(22L, newest.commentCount)
        assertEquals("灌水20", newest.comments.first().content)
        assertTrue(newest.hasMore)
        val last = repo.scoreComments("player", "faker", cursor = newest.cursor, sort = "latest")!!
        // The second page holds only the two oldest comments, so the first page held the 20
        // newest.
        assertEquals(listOf("最亮", "第一"), last.comments.map { it.content })
        assertFalse(last.hasMore)
        val firstRow = last.comments.last()
        // first has 21 direct replies and 22 descendants counting the grandchild, and it carries
        // bob's own rating of 6. Its preview holds the first two replies in order.
        assertEquals(listOf(21, 22, 6), listOf(firstRow.subCommentCount, firstRow.descendantCount, firstRow.score))
        assertEquals(listOf(replies[0].id, replies[1].id), firstRow.subComments.map { it.commentId })
        assertEquals(first.id, firstRow.subComments[0].parentCommentId)

        // A light shows in the others' count; the reader's own light is hasLight.
        assertNull(HupuAccount.scoreLight("player-faker", hot.id, true))
        val mine = repo.scoreComments("player", "faker", 0L, true, "hot")!!.comments.first()
        // Sorted by hot, the lit comment comes first for each reader.
        assertEquals(Triple(hot.id, true, 0L), Triple(mine.commentId, mine.hasLight, mine.lightCount))
        // Saving bob's cookies makes him the reader for the next request.
        HupuAccount.saveCookies(forum.signIn("bob"))
        val theirs = repo.scoreComments("player", "faker", 0L, true, "hot")!!.comments.first()
        assertEquals(false to 1L, theirs.hasLight to theirs.lightCount)

        val sub = repo.scoreSubComments("player", "faker", first.id, "earliest")!!
        // Earliest order pages 回复1 to 回复20 first, and 回复1 carries grand as its preview.
        assertEquals(listOf("回复1", "回复20"), listOf(sub.comments.first().content, sub.comments.last().content))
        assertEquals(listOf(grand.id), sub.comments.first().subComments.map { it.commentId })
        val more = repo.scoreSubCommentsMore("player", "faker", first.id, "earliest", sub.cursor)!!
        // The cursor's next page holds only 回复21 and reports no more; latest order puts 回复21
        // first.
        assertEquals(listOf("回复21") to false, more.comments.map { it.content } to more.hasMore)
        assertEquals("回复21", repo.scoreSubComments("player", "faker", first.id, "latest")!!.comments.first().content)
    }

    @Test
    fun commonSubjectsAndTheirHotList() = runBlocking {
        forum.scoreNodes += listOf(ScoreNode("common", "c1", "历代中单", common = true),
            ScoreNode("player", "p1", "甲", parent = "c1"), ScoreNode("player", "p2", "乙", parent = "c1"))
        rate("alice", "p2", 9)
        val subject = repo.commonSubjects().single()
        assertEquals(listOf("common", "c1", "历代中单"), listOf(subject.bizType, subject.bizNo, subject.name))
        // Items are ordered by score, so 乙, with alice's 9, comes before unrated 甲.
        assertEquals(listOf("乙", "甲"), subject.items.map { it.name })
        val tree = repo.commonTree(subject.bizType, subject.bizNo)!!
        assertEquals(1L, tree.scorePersonCount)
        // One person rated in the subject, and the averages 9.0 and 0.0 follow the same order.
        assertEquals(listOf("9.0", "0.0"), tree.items.map { it.scoreAvg })
        assertNull(repo.commonTree("common", "missing"))
    }

    @Test
    fun nbaStandingsPlayerAndTeamTables() = runBlocking {
        forum.nbaTeams += listOf(NbaTeam("凯尔特人", "东部", "大西洋"), NbaTeam("尼克斯", "东部", "大西洋"), NbaTeam("雷霆", "西部", "西北"))
            .associateBy { it.name }
        forum.nbaGames += listOf(NbaGame("凯尔特人", "尼克斯", 110, 100), NbaGame("雷霆", "凯尔特人", 120, 100), NbaGame("尼克斯", "雷霆", 90, 95))
        forum.nbaPlayers += listOf(
            NbaPlayer("塔图姆", "凯尔特人", 2, mapOf("pts" to 60, "fgm" to 20, "fga" to 40)),
            NbaPlayer("布伦森", "尼克斯", 2, mapOf("pts" to 64, "fgm" to 21, "fga" to 50)),
        )
        val standings = repo.nbaStandings(false)
        assertEquals(listOf("东部", "西部"), standings.map { it.title })
        assertEquals(listOf("1", "凯尔特人", "1", "1", "0.500", "-"), standings[0].rows[0])
        // 凯尔特人 beat 尼克斯 and lost to 雷霆, so it leads the east at 1-1 (.500). 尼克斯 lost both; its
        // games-behind figure is ((1 - 0) + (2 - 1)) / 2 = 1.0.
        assertEquals(listOf("2", "尼克斯", "0", "2", "0.000", "1.0"), standings[0].rows[1])
        // Passing true groups the teams by division instead of conference.
        assertEquals(listOf("大西洋", "西北"), repo.nbaStandings(true).map { it.title })

        // 布伦森's 64 points over 2 games is 32.0 per game, ahead of 塔图姆's 60 over 2, which is 30.0.
        assertEquals(listOf("1", "布伦森", "尼克斯", "32.0", "2"), repo.nbaPlayerStats("pts")!!.rows[0])
        val fg = repo.nbaPlayerStats("fgp")!!
        assertEquals(listOf("排名", "球员", "投篮命中", "投篮出手", "投篮命中率", "球队"), fg.headers)
        // fgp ranks by percentage: 塔图姆's 20 of 40 is 50.0%, ahead of 布伦森's 21 of 50. Made and
        // attempted are shown per game.
        assertEquals(listOf("1", "塔图姆", "10.0", "20.0", "50.0%", "凯尔特人"), fg.rows[0])
        assertNull(repo.nbaPlayerStats("nope"))

        val teams = repo.nbaTeamStats()!!
        assertEquals("得分", teams.headers.last())
        assertEquals(listOf("尼克斯", "凯尔特人", "雷霆"), teams.rows.map { it[1] })
        // Teams sort by points, and 尼克斯's 32.0 matches 布伦森's per-game figure; he is the only
        // player seeded for that team.
        assertEquals("32.0", teams.rows[0].last())
    }

    @Test
    fun parsersReadEmptyPagesMissingFieldsAndLastPages() {
        for (page in listOf("", "{}", """{"code":1,"data":{"list":[],"hasNextPage":true}}""")) {
            val st = HupuMatchParser.parseComments(page)
            // An empty body, an empty object, and an empty list that claims hasNextPage true all
            // give no comments and no further page.
            assertTrue(st.comments.isEmpty() && !st.hasMore)
        }
        val last = HupuMatchParser.parseHottestComments("""{"data":{"hotList":[{"commentId":"7"}],"pageNo":3,"hasNextPage":false}}""")
        // The cursor is the page number 3, commentCount counts the one listed comment, and
        // hasNextPage false ends paging.
        assertEquals(listOf(3L, 1L), listOf(last.cursor, last.commentCount))
        assertFalse(last.hasMore)
        val bare = last.comments.single()
        // A comment carrying only an id equals the model with all defaults.
        assertEquals(HupuScoreComment("7"), bare)

        assertTrue(HupuMatchParser.parseSchedule("<html>").isEmpty())
        val m = HupuMatchParser.parseSchedule("""{"data":{"days":[{"dayTime":"2025-01-01","matches":[{"matchId":"1","winnerMemberId":null}]}]}}""")
            .single().matches.single()
        // A JSON null winnerMemberId reads as null, as do the missing home side and score number.
        assertEquals(listOf(null, null, null), listOf(m.home, m.winnerMemberId, m.scoreBizNo))

        val tree = HupuMatchParser.parseScoreTree("""{"data":{"name":"x","items":[]}}""")
        // An item-less tree counts as flat with no rounds.
        assertTrue(tree.flat && tree.rounds.isEmpty())
        // An array-like desc gives an empty intro.
        assertEquals("", HupuMatchParser.item(org.json.JSONObject("""{"desc":"[1,2]"}""")).intro)
        // An error code makes parseCommonTree return null.
        assertNull(HupuCommonParser.parseCommonTree("""{"code":404,"msg":"不存在"}"""))
        // An HTML page yields no subjects.
        assertTrue(HupuCommonParser.parseScoreHome("<html></html>").isEmpty())
    }
}
