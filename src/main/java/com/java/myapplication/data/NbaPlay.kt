/*
 * One play-by-play event with quarter, clock, team, text and score; both flags default to false
 * and id defaults to 0.
 */
package com.java.myapplication.data

data class NbaPlay(
    val quarter: Int,
    val time: String,
    val team: String,
    val text: String,
    val score: String,
    val important: Boolean = false,
    val note: Boolean = false,
    val id: Long = 0
)
