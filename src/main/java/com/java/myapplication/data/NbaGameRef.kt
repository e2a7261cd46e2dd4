/*
 * Identifies a game by gameId, with both teams and scores kept as strings.
 */
package com.java.myapplication.data

data class NbaGameRef(
    val gameId: String,
    val teamA: String,
    val teamB: String,
    val scoreA: String,
    val scoreB: String
)
