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
    }

    /** 本进程内不重复的占位 token。 */
    fun nextToken(): String = "[附件${seq.incrementAndGet()}]"
}
