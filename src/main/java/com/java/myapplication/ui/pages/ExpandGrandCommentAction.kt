/*
 * Binds one sub-comment to onExpandGrand as a no-argument callback that passes that comment on.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreComment

internal class ExpandGrandCommentAction(
    private val onExpandGrand: (HupuScoreComment) -> Unit,
    private val sub: HupuScoreComment,
) : () -> Unit {
    override fun invoke() {
        onExpandGrand(sub)
    }
}
