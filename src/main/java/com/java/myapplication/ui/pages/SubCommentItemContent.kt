/*
 * Composable content for one row of a lazy sub-comment list: it takes the comment at the index,
 * filters its expanded grand replies, builds remembered callbacks and hands everything to
 * SubCommentRow.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import com.java.myapplication.data.GrandExpandState
import com.java.myapplication.data.HupuBlacklist
import com.java.myapplication.data.HupuFilter
import com.java.myapplication.data.HupuScoreComment

internal class SubCommentItemContent(
    private val items: List<Any?>,
    private val sheet: SubCommentSheetData,
    private val onOpenUser: (String) -> Unit,
    private val onExpandGrand: (HupuScoreComment) -> Unit,
    private val onImageClick: (List<String>, Int) -> Unit,
    private val onLightComment: (HupuScoreComment) -> Unit,
    private val lightState: Map<String, Boolean>,
    private val onReply: (HupuScoreComment, HupuScoreComment) -> Unit,
    private val optimisticReplies: Map<String, List<HupuScoreComment>>,
    private val filterKeywords: HupuFilter.Keywords,
    private val blacklist: Map<String, Unit>,
) : @androidx.compose.runtime.Composable (LazyItemScope, Int) -> Unit {
    @androidx.compose.runtime.Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws unless every item in the list is a HupuScoreComment.
        val sub = items[index] as HupuScoreComment
        // Expanded grand replies, filtered by keywords and then by blacklist
        val prunedGrand = sheet.grandMap[sub.commentId]?.let { raw ->
            raw.copy(
                comments = HupuBlacklist.pruneScoreFlat(
                    HupuFilter.pruneScoreCommentFlat(raw.comments, sub, filterKeywords),
                    sub, blacklist
                )
            )
        }
        // With no grandMap entry, an empty default state is passed, so the row always gets one.
        val grandState = prunedGrand ?: GrandExpandState()
        // True only when an entry exists and is loading; a missing entry counts as not loading.
        val grandLoading = prunedGrand?.loading == true
        // Remembered on the captured values so the same callback object is reused until
        // onExpandGrand or sub changes.
        val expandGrand = androidx.compose.runtime.remember(onExpandGrand, sub) {
            ExpandGrandCommentAction(onExpandGrand, sub)
        }
        val lightComment = androidx.compose.runtime.remember(onLightComment, sub) {
            LightCommentAction(onLightComment, sub)
        }
        // Keyed on sheet too, because the action reads sheet.parent each time it runs.
        val replyToComment = androidx.compose.runtime.remember(onReply, sheet, sub) {
            ReplyCommentAction(onReply, sheet, sub)
        }
        // Its keys leave out sub, since the comment is supplied when the handler is called.
        val replyFn = androidx.compose.runtime.remember(onReply, sheet) {
            ReplyCommentHandler(onReply, sheet)
        }
        SubCommentRow(
            sub, onOpenUser, grandState, grandLoading,
            expandGrand, onImageClick,
            lightComment, onLightComment, lightState,
            replyToComment, replyFn, optimisticReplies
        )
    }
}
