/*
 * Zero-argument action that passes its fixed image Uri to onRemoveImage.
 */
package com.java.myapplication.ui.pages

import android.net.Uri

internal class ThreadReplyBoxRemoveImageAction(
    private val onRemoveImage: (Uri) -> Unit,
    private val uri: Uri
) : () -> Unit {
    override fun invoke() {
        onRemoveImage(uri)
    }
}
