/*
 * Callback that appends token to the replyText captured at construction, not to any later text.
 */
package com.java.myapplication.ui.pages

private class ReplyTextAppend(
    private val onReplyTextChange: (String) -> Unit,
    private val replyText: String,
    private val token: String
) : () -> Unit {
    override fun invoke() = onReplyTextChange(replyText + token)
}
