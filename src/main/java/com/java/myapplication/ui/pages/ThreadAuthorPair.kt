package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuAuthor
import com.java.myapplication.data.HupuRepository

/** 获取帖子作者：返回 (tid, author)。 */
internal suspend fun threadAuthorPair(
    tid: String,
    repo: HupuRepository,
): Pair<String, HupuAuthor?> = tid to repo.threadAuthor(tid)
