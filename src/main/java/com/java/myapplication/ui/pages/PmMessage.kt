/*
 * Immutable record of one chat message, with sender name, nullable avatar, time and a fromMe flag.
 */
package com.java.myapplication.ui.pages

data class PmMessage(
    val pmid: Long,
    val fromMe: Boolean,
    val content: String,
    val time: Long,
    val senderName: String,
    val senderAvatar: String?,
)
