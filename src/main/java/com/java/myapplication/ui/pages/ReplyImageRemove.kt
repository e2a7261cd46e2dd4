/*
 * Zero-argument callback that passes the captured uri to onRemoveReplyImage when invoked.
 */
package com.java.myapplication.ui.pages

import android.net.Uri

private class ReplyImageRemove(
    private val onRemoveReplyImage: (Uri) -> Unit,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() = onRemoveReplyImage(uri)
}
