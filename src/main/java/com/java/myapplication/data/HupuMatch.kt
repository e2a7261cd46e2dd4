/*
 * Holds one match as immutable data: texts, start timestamp, score and nullable home and away
 * teams.
 */
package com.java.myapplication.data

/**
 * Only matchType may be omitted when constructing.
 */
data class HupuMatch(
    val matchId: String,
    val statusDesc: String,
    val status: String,
    val matchType: String = "",
    val introduction: String,
    val matchName: String,
    val startTimeText: String,
    val startTimestamp: Long,
    val scoreCountText: String,
    val home: HupuMatchTeam?,
    val away: HupuMatchTeam?,

    val winnerMemberId: String?,
    val playerScore: HupuPlayerScore?,
    val scoreBizType: String?,
    val scoreBizNo: String?
)
