/*
 * Drops threads, replies and score comments whose text contains a user keyword, ignoring case.
 * Tree-shaped comment lists go through pruneTree, which removes a hit together with its whole
 * subComments subtree. Flat lists go through pruneFlat, which walks each entry's parentCommentId
 * chain up to the given parent and drops the entry if any comment on that chain hits. Blank
 * keywords are skipped, and the rest are trimmed before matching.
 */
package com.java.myapplication.data

/**
 * 关键词过滤：标题、分区作用于帖子条目，评论关键词作用于回复与评分评论。
 * 匹配不分大小写，空白关键词不参与。
 */
object HupuFilter {

    /** 三组关键词：标题、分区、评论。 */
    data class Keywords(
        val titles: List<String> = emptyList(),
        val boards: List<String> = emptyList(),
        val comments: List<String> = emptyList(),
    )

    /** 去掉正文含评论关键词的评论，连同它的子回复一起。 */
    fun pruneScoreCommentTree(list: List<HupuScoreComment>, keywords: Keywords): List<HupuScoreComment> =
        pruneTree(list) { hits(it.content, keywords.comments) }

    /** 同上，用于 parent 之下平铺的回复：回复了被去掉的评论的也一起去掉。 */
    fun pruneScoreCommentFlat(
        list: List<HupuScoreComment>,
        parent: HupuScoreComment,
        keywords: Keywords,
    ): List<HupuScoreComment> = pruneFlat(list, parent) { hits(it.content, keywords.comments) }

    /** 去掉正文（去掉 HTML 标签后）含评论关键词的帖子回复或楼中楼。 */
    fun <T> pruneReplies(list: List<T>, keywords: Keywords, content: (T) -> String): List<T> =
        list.filterNot { hits(NbaRankParser.stripTags(content(it)), keywords.comments) }

    /** 去掉标题含标题关键词、或所在专区名含分区关键词的帖子条目。 */
    fun filterThreads(list: List<HupuThread>, keywords: Keywords): List<HupuThread> =
        list.filterNot { hits(it.title, keywords.titles) || hits(it.topic?.name.orEmpty(), keywords.boards) }

    /**
     * An empty keyword list never hits, and neither does a list holding only blank keywords.
     */
    private fun hits(text: String, keywords: List<String>): Boolean =
        keywords.any { it.isNotBlank() && text.contains(it.trim(), ignoreCase = true) }
}

/** 按 drop 去掉评论及其 subComments 子树。 */
internal fun pruneTree(
    list: List<HupuScoreComment>,
    drop: (HupuScoreComment) -> Boolean,
): List<HupuScoreComment> = list.filterNot(drop).map {
    // A comment is only copied when it has children, so leaf comments pass through as the same
    // objects.
    if (it.subComments.isEmpty()) it else it.copy(subComments = pruneTree(it.subComments, drop))
}

/**
 * 平铺列表的同一规则：沿 parentCommentId 往上找到 parent 为止，路上有一条被 drop 就去掉；
 * 不在列表里的上级视为保留。
 */
internal fun pruneFlat(
    list: List<HupuScoreComment>,
    parent: HupuScoreComment,
    drop: (HupuScoreComment) -> Boolean,
): List<HupuScoreComment> {
    val byId = list.associateBy { it.commentId }
    return list.filterNot { c ->
        var cur: HupuScoreComment? = c
        var steps = 0
        var gone = false
        // steps bounds the walk, so a parent loop in the data cannot hang it.
        while (cur != null && !gone && steps++ <= list.size) {
            gone = drop(cur)
            // The walk ends once a comment points straight at parent, or with null when its
            // parentCommentId is not in the list, so unknown ancestors keep the entry. E.g. with c
            // replying to b and b replying to parent, a hit on b removes both b and c.
            cur = if (cur.parentCommentId == parent.commentId) null else byId[cur.parentCommentId]
        }
        gone
    }
}
