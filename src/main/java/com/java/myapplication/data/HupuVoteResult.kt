/*
 * Bundles one vote's title, options, totals, limit, canVote and ended flags, and myChoices.
 */
package com.java.myapplication.data

data class HupuVoteResult(
    val voteId: Int,
    val title: String,
    val options: List<HupuVoteOption>,
    val totalVotes: Int,
    val userCount: Int,
    val limit: Int,
    val canVote: Boolean,
    val ended: Boolean,
    val myChoices: List<Int>
)
