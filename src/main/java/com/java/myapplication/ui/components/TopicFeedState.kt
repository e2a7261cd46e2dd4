package com.java.myapplication.ui.components

import com.java.myapplication.data.HupuThread

/** 帖子列表及分页加载状态 */
data class TopicFeedState(
        val threads: List<HupuThread> = emptyList(),
        val page: Int = 1,
        val totalPages: Int = 1,
        val loadingMore: Boolean = false,
)
