/*
 * Immutable value bundling a parent HupuScoreComment with an optional ScoreCommentState, a sort
 * key defaulting to "brightest", and string-keyed GrandExpandState entries, empty by default.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.GrandExpandState
import com.java.myapplication.data.HupuScoreComment
import com.java.myapplication.data.ScoreCommentState

/**
 * As a data class it gets value equality and copy(), so a changed sort key or map entry yields a
 * new instance.
 */
data class SubCommentSheetData(
    val parent: HupuScoreComment,
    val data: ScoreCommentState?,
    val sortKey: String = "brightest",
    val grandMap: Map<String, GrandExpandState> = emptyMap()
)
