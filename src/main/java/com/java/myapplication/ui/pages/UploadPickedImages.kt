/*
 * Uploads picked images one at a time, adding an image block for each success until room images
 * have been added.
 */
package com.java.myapplication.ui.pages

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.java.myapplication.data.HupuDraft
import com.java.myapplication.ui.components.HuzaiToast

internal suspend fun uploadPickedImages(
    uris: List<Uri>,
    room: Int,
    ctx: Context,
    uploading: MutableState<Int>,
    attachments: SnapshotStateList<HupuDraft.Attachment>,
    bodyState: TextFieldState,
) {
    var added = 0
    for (uri in uris) {
        // Only successes count toward room; with room 2, a failed first upload still lets a third
        // image through.
        if (added >= room) break
        // The counter stays above zero only while an upload runs.
        uploading.value++
        val res = uploadImage(ctx, uri)
        uploading.value--
        val url = res.url
        if (url != null) {
            addImageBlock(attachments, bodyState, url)
            added++
        } else {
            HuzaiToast.show("有图片上传失败")
        }
    }
}
