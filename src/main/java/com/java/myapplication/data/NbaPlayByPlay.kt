/*
 * Bundles a game's header text, the away and home per-quarter and total scores as strings, and its
 * list of NbaPlay events.
 */
package com.java.myapplication.data

data class NbaPlayByPlay(
    val awayName: String,
    val homeName: String,
    val startText: String,
    val durationText: String,
    val arenaText: String,
    val attendanceText: String,
    val awayQuarters: List<String>,
    val awayTotal: String,
    val homeQuarters: List<String>,
    val homeTotal: String,
    val plays: List<NbaPlay>
)
