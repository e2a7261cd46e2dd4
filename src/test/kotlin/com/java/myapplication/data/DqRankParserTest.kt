/*
 * Feeds DqRankParser hand-written JSON. Group rounds become titled tables with a rank column
 * added, and knockout rounds become stages of matches. Unparsable input yields no tables rather
 * than an exception.
 */
package com.java.myapplication.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DqRankParserTest {
    @Test
    fun standingSplitsIntoGroupTablesAndKnockoutStages() {
        val json = """{"content":{"rounds":[
          {"content":{"name":"小组赛","header":["球队","赛","净胜","分"],"data":[
            {"name":"A组","data":[{"rank":"1","team_name":"甲","matches_total":"3","goals_pro":"7","goals_against":"2","points":"9"}]}]}},
          {"content":{"name":"决赛","data":[
            {"TeamA":{"name":"甲"},"TeamB":{"name":"乙"},"matches":[{"round_id":"f","fs_A":"1","fs_B":"1","ps_A":"4","ps_B":"5"}]}]}}]}}"""
        val sec = DqRankParser.parseStandingSection(json)
        assertEquals(1, sec.tables.size)
        assertEquals("小组赛 A组", sec.tables[0].title)
        assertEquals(listOf("排名", "球队", "赛", "净胜", "分"), sec.tables[0].headers)
        // Goal difference is derived: 7 scored minus 2 conceded gives "5", and 排名 is put in front
        // of the supplied header.
        assertEquals(listOf(listOf("1", "甲", "3", "5", "9")), sec.tables[0].rows)
        val stage = sec.stages.single()
        assertEquals("决赛", stage.title)
        // Level at 1 - 1, the shoot-out 4:5 is added in brackets, and B's higher 5 makes the away
        // side the winner.
        assertEquals(DqKnockout("甲", "乙", "1 - 1 (4:5)", homeWin = false, awayWin = true), stage.matches.single())
        assertTrue(DqRankParser.parseStandingSection("not json").tables.isEmpty())
    }

    @Test
    fun personRankingTakesTheLastHeaderAsStatColumn() {
        val json = """{"content":{"header":["球员","进球"],"data":[{"rank":"1","person_name":"某","team_name":"甲","count":"12"}]}}"""
        val t = DqRankParser.parsePersonRanking(json).single()
        // Rank, person and team come first; the last supplied header, 进球, names the count column.
        assertEquals(listOf("排名", "球员", "球队", "进球"), t.headers)
        assertEquals(listOf(listOf("1", "某", "甲", "12")), t.rows)
    }
}
