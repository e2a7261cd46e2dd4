package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.java.myapplication.data.HupuFollowUser
import com.java.myapplication.data.HupuProfileReply
import com.java.myapplication.data.HupuProfileThread
import com.java.myapplication.data.HupuRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * 用户空间列表的分页收集器：收到 true 时加载下一页数据。
 *
 * Loads the next page of the user-space list when a `true` value is emitted.
 *
 * 按当前列表类型（发帖/回复/推荐/收藏/关注）调用对应接口，
 * 追加结果到 [listState] 中并更新分页游标。
 *
 * @property listState          列表数据状态 / The user-space list state backing the UI
 * @property listLoading        是否正在加载下一页 / Guard against concurrent loads
 * @property listEndReached     是否已到达列表末尾 / No more pages when true
 * @property tab                当前 Tab 索引 / The selected tab index
 * @property listPage           当前页码 / The current page index
 * @property replyCursor        回复分页游标 / Cursor for reply pagination
 * @property followType         关注类型 / Follow list type
 */
internal class ListPageCollector(
    private val repo: HupuRepository,
    private val euid: String,
    private val listState: SnapshotStateList<ListItem>,
    private val listLoading: MutableState<Boolean>,
    private val listEndReached: MutableState<Boolean>,
    private val tab: MutableIntState,
    private val listPage: MutableState<Int>,
    private val replyCursor: MutableState<Long>,
    private val followType: MutableState<Int>,
) : FlowCollector<Boolean> {

    /**
     * 仅在 [shouldTrigger] 为 true 时触发分页加载。
     * Only trigger pagination when [shouldTrigger] is true.
     */
    override suspend fun emit(shouldTrigger: Boolean) {
        // Drops false signals, triggers that arrive while a page is in flight, and triggers after
        // the end was reached, so the same page is never requested twice.
        if (!shouldTrigger || listLoading.value || listEndReached.value) return
        // Set before the suspending request so that triggers arriving during it return at the
        // guard above.
        listLoading.value = true
        when (tab.intValue) {
            // Always requests listPage + 1. listPage only advances on a non-empty result, so
            // listPage 0 requests page 1 and moves to 1 once items arrive.
            0 -> handleThreads(repo.spaceThreads(euid, listPage.value + 1))
            // Reply pages also pass the cursor that the previous reply page returned.
            1 -> handleReplies(repo.spaceReplies(euid, listPage.value + 1, replyCursor.value))
            2 -> handleThreads(repo.spaceRecommends(euid, listPage.value + 1))
            3 -> handleThreads(repo.spaceFavorites(euid, listPage.value + 1))
            4 -> handleFollows(repo.spaceFollows(euid, followType.value, listPage.value + 1))
            else -> listEndReached.value = true
        }
        // Reached after every branch, including the unknown-tab branch, which only marks the end.
        listLoading.value = false
    }

    /** 追加发帖类条目到列表 / Append thread-type items to the list */
    private fun handleThreads(list: List<HupuProfileThread>) {
        // An empty page means the end. listPage is left as it was, and the end flag blocks later
        // triggers.
        if (list.isEmpty()) { listEndReached.value = true; return }
        listPage.value += 1
        listState.addAll(list.map { ListItem.Th(it) })
    }

    /** 追加回复类条目并更新分页游标 / Append reply items and update the pagination cursor */
    private fun handleReplies(p: Pair<List<HupuProfileReply>, Number>) {
        val (replies, c) = p
        if (replies.isEmpty()) { listEndReached.value = true; return }
        listPage.value += 1
        // The cursor is updated only from a non-empty page and is widened from Number to Long.
        replyCursor.value = c.toLong()
        listState.addAll(replies.map { ListItem.Rp(it) })
    }

    /** 追加关注/粉丝类条目到列表 / Append follow/fan items to the list */
    private fun handleFollows(list: List<HupuFollowUser>) {
        if (list.isEmpty()) { listEndReached.value = true; return }
        listPage.value += 1
        listState.addAll(list.map { ListItem.Fo(it) })
    }
}
