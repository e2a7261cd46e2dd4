/*
 * Binds one sub-comment to onLightComment as a no-argument callback that passes that comment on.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuScoreComment

internal class LightCommentAction(
    private val onLightComment: (HupuScoreComment) -> Unit,
    private val sub: HupuScoreComment,
) : () -> Unit {
    override fun invoke() {
        onLightComment(sub)
    }
}
