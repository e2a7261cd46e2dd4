/*
 * Bundles a game's date, teams, string scores and live flag.
 */
package com.java.myapplication.ui.pages

internal data class NbaStatsQuery(val date: String, val home: String, val away: String, val homeScore: String, val awayScore: String, val live: Boolean)
