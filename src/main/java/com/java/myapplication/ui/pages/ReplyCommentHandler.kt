/*
 * Adapts onReply to one argument: the sheet's parent is passed first, the given comment second.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreComment

internal class ReplyCommentHandler(
    private val onReply: (HupuScoreComment, HupuScoreComment) -> Unit,
    private val sheet: SubCommentSheetData,
) : (HupuScoreComment) -> Unit {
    override fun invoke(it: HupuScoreComment) {
        onReply(sheet.parent, it)
    }
}
