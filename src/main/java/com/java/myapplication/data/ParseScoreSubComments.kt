/*
 * Forwards JSON to HupuMatchParser.parseSubComments, the same parser parseScoreSubCommentsMore
 * calls.
 */
package com.java.myapplication.data

internal fun parseScoreSubComments(json: String): ScoreCommentState =
    HupuMatchParser.parseSubComments(json)
