/*
 * Creates a vote on the server and, if that works, adds it to the draft as a Vote attachment, then
 * closes the vote sheet and confirms with a toast.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.java.myapplication.data.HupuDraft
import com.java.myapplication.data.HupuPostApi
import com.java.myapplication.ui.components.HuzaiToast

internal suspend fun insertVoteAttachment(
    vt: String,
    choices: List<String>,
    limit: Int,
    type: String,
    voteCreating: MutableState<Boolean>,
    attachments: SnapshotStateList<HupuDraft.Attachment>,
    bodyState: TextFieldState,
    showVoteSheet: MutableState<Boolean>,
) {
    val vid = HupuPostApi.createVote(vt, choices, limit, type)
    // Cleared before the result is checked, so a failed request also ends the busy state.
    voteCreating.value = false
    // A null id means creation failed; the sheet stays open for a retry.
    if (vid == null) {
        HuzaiToast.show("投票创建失败，请重试")
        return
    }
    insertAttachment(
        attachments, bodyState,
        HupuDraft.Attachment.Vote(
            HupuDraft.nextToken(), vid, vt,
            choices, limit, type,
        ),
    )
    showVoteSheet.value = false
    // Only the type "checkbox" gets the multiple-choice message.
    HuzaiToast.show(if (type == "checkbox") "多选投票已添加" else "投票已添加")
}
