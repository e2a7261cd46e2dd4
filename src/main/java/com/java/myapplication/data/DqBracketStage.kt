/*
 * Groups knockout matches under a titled bracket stage, and the match list defaults to empty.
 */
package com.java.myapplication.data

data class DqBracketStage(
    val title: String,
    val matches: List<DqKnockout> = emptyList(),
)
