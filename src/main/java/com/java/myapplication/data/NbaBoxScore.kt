/*
 * Away and home names, quarter score strings and totals, plus nullable NbaTeamStats for each side.
 */
package com.java.myapplication.data

data class NbaBoxScore(
    val awayName: String,
    val homeName: String,
    val awayQuarters: List<String>,
    val awayTotal: String,
    val homeQuarters: List<String>,
    val homeTotal: String,
    val away: NbaTeamStats?,
    val home: NbaTeamStats?
)
