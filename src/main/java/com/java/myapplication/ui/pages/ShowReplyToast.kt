/*
 * Toasts the pending reply message if set, otherwise the sticker toast from preferences, and
 * nothing when both are null.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.ui.components.HuzaiToast

private fun showReplyToast(replyToast: MutableState<String?>) {
    replyToast.value?.let { HuzaiToast.show(it) }
        ?: HupuPrefs.stickerToast?.let { HuzaiToast.show(it) }
}
