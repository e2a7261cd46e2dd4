package com.java.myapplication.data

/** 搜索的排序选项（共 6 种）。 */
data class SearchSort(val id: String, val label: String)
val SEARCH_SORTS = listOf(
    SearchSort("general", "综合"),
    SearchSort("createtime", "最新发布"),
    SearchSort("createtimeasc", "最早发布"),
    SearchSort("replytime", "最新回复"),
    SearchSort("light", "最多亮评"),
    SearchSort("reply", "最多回复"),
)

/** 去掉首尾空白；以 `[` 或 `{` 开头（看起来是 JSON）的描述视为无效，返回空串。 */
fun scoreIntroFromDesc(desc: String?): String {
    val trimmed = desc?.trim().orEmpty()
    if (trimmed.isEmpty()) return ""
    /**
     * E.g. "  [1] " trims to "[1]" and yields "".
     */
    if (trimmed.startsWith("[") || trimmed.startsWith("{")) return ""
    return trimmed
}

/** 把 server 回来的评论列表 和 乐观列表 合并：
 *  1. 以 server 为「权威」：同 id 以 server 为 base，但如果乐观版的图片比 server 版多，
 *     就把乐观版的图片挂回去。
 *  2. 乐观版有 server 没有时，追加到列表末尾。 */
fun mergeWithOptimistic(
    server: List<HupuScoreComment>,
    optimistic: List<HupuScoreComment>,
): List<HupuScoreComment> {
    if (optimistic.isEmpty()) return server
    // With duplicate optimistic ids, the last one wins.
    val optById = optimistic.associateBy { it.commentId }
    val merged = server.map { s ->
        val o = optById[s.commentId]
        // Only a strictly larger optimistic image list replaces the server images; everything else
        // comes from the server copy.
        if (o != null && o.images.size > s.images.size) s.copy(images = o.images) else s
    }
    val serverTopIds = server.mapTo(HashSet()) { it.commentId }
    // Only ids in the server list itself are checked, not its subComments; extras keep their
    // optimistic order.
    val extras = optimistic.filter { it.commentId !in serverTopIds }
    return merged + extras
}

/** 收集评论本身 + 所有子孙评论的 flat list。 */
fun flattenWithDescendants(c: HupuScoreComment): List<HupuScoreComment> =
    listOf(c) + c.subComments.flatMap { flattenWithDescendants(it) }
