package com.java.myapplication.data

import java.util.concurrent.atomic.AtomicInteger

/** 发帖草稿的附件：正文里以 token 占位，发帖时换成附件内容。 */
object HupuDraft {
    private val seq = AtomicInteger()

    sealed class Attachment {
        abstract val token: String

        /** 已创建的投票。 */
        data class Vote(
            override val token: String,
            val voteId: Int,
            val title: String,
            val choices: List<String>,
            val limit: Int,
            val type: String,
        ) : Attachment()

        /** 已上传的图片。 */
        data class Image(override val token: String, val url: String) : Attachment()
    }

    /**
     * 草稿正文转帖子 HTML：独占一行的附件 token 换成图片块或投票块，其余每行文字一个 <p>；
     * token 已从正文删掉的附件不带上。
     */
    fun html(text: String, attachments: List<Attachment>): String {
        val byToken = attachments.associateBy { it.token }
        return text.lines().map { it.trim() }.filter { it.isNotEmpty() }.joinToString("") { line ->
            when (val a = byToken[line]) {
                is Attachment.Image -> HupuAccount.buildReplyContentRich("", listOf(a.url))
                is Attachment.Vote -> "<div data-vote-id=\"${a.voteId}\"></div>"
                null -> HupuAccount.buildReplyContentRich(line, emptyList())
            }
        }
    }

    /** 本进程内不重复的占位 token。 */
    fun nextToken(): String = "[附件${seq.incrementAndGet()}]"
}
