/*
 * Same delegation as parseScoreSubComments: the JSON goes unchanged to
 * HupuMatchParser.parseSubComments.
 */
package com.java.myapplication.data

internal fun parseScoreSubCommentsMore(json: String): ScoreCommentState =
    HupuMatchParser.parseSubComments(json)
