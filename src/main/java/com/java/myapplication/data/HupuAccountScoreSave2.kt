/*
 * Saves a score through gamesWriteHealing using the body from buildScoreSaveBody and returns
 * gamesErrOf's text.
 */
package com.java.myapplication.data

internal suspend fun HupuAccount.scoreSave2(bizType: String, bizNo: String, score: Int): String? =
    gamesErrOf(gamesWriteHealing("/bpl/score/save", 1, "score", "8.2.99") {
        buildScoreSaveBody(bizType, bizNo, score)
    })
