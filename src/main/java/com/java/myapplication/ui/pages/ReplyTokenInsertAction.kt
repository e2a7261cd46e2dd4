/*
 * Appends its token to the end of the reply text on every call.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState

internal class ReplyTokenInsertAction(
    private val token: String,
    private val replyText: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        replyText.value += token
    }
}
