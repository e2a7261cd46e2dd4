/*
 * Immutable data holder of display-ready strings and flags for one two-sided match; only bestOf
 * and both logos may be null.
 */
package com.java.myapplication.ui.pages

data class MatchScoreboard(
    val stage: String,
    val statusDesc: String,
    val live: Boolean,
    val bestOf: String?,
    val homeName: String,
    val homeLogo: String?,
    val homeScore: String,
    val awayName: String,
    val awayLogo: String?,
    val awayScore: String,
    val homeWon: Boolean,
    val awayWon: Boolean,
    val timeText: String,
)
