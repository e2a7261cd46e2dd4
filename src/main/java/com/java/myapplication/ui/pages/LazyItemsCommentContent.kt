/*
 * Builds one comment row of a lazy list from its index, passing CommentRow the comment at that
 * index, any optimistic replies stored under its commentId, and callbacks bound to that comment.
 * The constructor fixes the lists, maps and callbacks once, and the invoke extension runs for each
 * index inside a LazyItemScope.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.java.myapplication.data.HupuScoreComment

internal class LazyItemsCommentContent(
    private val items: List<HupuScoreComment>,
    private val optimisticReplies: Map<String, List<HupuScoreComment>>,
    private val openUser: (String) -> Unit,
    private val onOpenSubSheet: (HupuScoreComment) -> Unit,
    private val openImage: (List<String>, Int) -> Unit,
    private val onLightComment: (HupuScoreComment) -> Unit,
    private val lightState: Map<String, Boolean>,
    private val onReply: (HupuScoreComment, HupuScoreComment) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke(
        index: Int
    ) {
        // The index must lie within items, or the lookup throws.
        val comment = items[index]
        // A comment with no entry in optimisticReplies gets an empty list, so CommentRow never
        // receives null.
        val subs = optimisticReplies[comment.commentId] ?: emptyList()
        CommentRow(
            c = comment,
            onOpenUser = openUser,
            onOpenSub = { onOpenSubSheet(comment) },
            onImageClick = openImage,
            onLight = { onLightComment(comment) },
            lightState = lightState,
            // A top-level reply targets the comment itself
            onReply = { onReply(comment, comment) },
            optimistic = subs
        )
    }
}
