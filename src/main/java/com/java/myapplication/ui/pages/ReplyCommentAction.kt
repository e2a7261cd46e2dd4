/*
 * No-argument callback that calls onReply with the sheet's parent, read when invoked, then the
 * bound sub-comment.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreComment

internal class ReplyCommentAction(
    private val onReply: (HupuScoreComment, HupuScoreComment) -> Unit,
    private val sheet: SubCommentSheetData,
    private val sub: HupuScoreComment,
) : () -> Unit {
    override fun invoke() {
        onReply(sheet.parent, sub)
    }
}
