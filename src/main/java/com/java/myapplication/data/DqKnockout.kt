/*
 * One knockout tie holds team names, score text and flags marking the winner, and both flags
 * default to false.
 */
package com.java.myapplication.data

data class DqKnockout(val home: String, val away: String, val score: String,
                      val homeWin: Boolean = false, val awayWin: Boolean = false)
