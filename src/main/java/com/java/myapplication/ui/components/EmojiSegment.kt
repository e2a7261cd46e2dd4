package com.java.myapplication.ui.components

/** A segment of text: either plain text, or an emoji_url-bearing image. */
data class EmojiSegment(
    val text: String,
    /** Non-null when this segment is an emoji; the image URL. */
    val emojiUrl: String?,
    val start: Int
) {
    /**
     * A segment is an emoji exactly when it has a URL, whatever its text.
     */
    val isEmoji: Boolean get() = emojiUrl != null
}
