package com.java.myapplication.ui.pages

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuCategory
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuRepository
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopicInfo
import com.java.myapplication.data.SortTab
import com.java.myapplication.data.pickTopicSortKey
import com.java.myapplication.ui.components.PageHeader
import com.java.myapplication.ui.components.SecondaryPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private fun categoriesOf(state: MutableState<List<HupuCategory>?>): List<HupuCategory>? = state.value

private fun isCategoryLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setCategoryLoading(state: MutableState<Boolean>, enabled: Boolean) { state.value = enabled }

private fun tabIndexOf(state: MutableIntState): Int = state.intValue

private fun selectedCate(state: MutableState<String>): String = state.value

private fun topicInfoOf(state: MutableState<HupuTopicInfo?>): HupuTopicInfo? = state.value

internal fun isTopicPageOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setTopicPageOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun isPostListOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setPostListOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun selectedSort(state: MutableState<String>): String = state.value

private fun sortTabsOf(state: MutableState<List<SortTab>>): List<SortTab> = state.value

internal fun scrollIndex(state: MutableIntState): Int = state.intValue

internal fun selectedSortKey(state: MutableState<String>): String = state.value

internal fun openTopic(
    topicSortTabs: SnapshotStateMap<String, List<SortTab>>,
    sortKeyState: MutableState<String>,
    postListOpenState: MutableState<Boolean>,
    topicPageOpenState: MutableState<Boolean>,
    topicInfoState: MutableState<HupuTopicInfo?>,
    info: HupuTopicInfo,
) {
    // The sort key uses the sort tabs cached for this topic's url, or an empty list if none are
    // cached, along with the saved default title.
    setSelectedSortKey(sortKeyState, pickTopicSortKey(topicSortTabs[info.url] ?: emptyList(), HupuPrefs.loadDefaultTopicSortTitle()))
    setPostListOpen(postListOpenState, false)
    // enter() runs only on the closed-to-open change, not when switching between topics while the
    // page is shown.
    if (!isTopicPageOpen(topicPageOpenState)) { setTopicPageOpen(topicPageOpenState, true); SecondaryPage.enter() }
    setTopicInfo(topicInfoState, info)
}

private fun closeTopic(postListOpenState: MutableState<Boolean>) { setPostListOpen(postListOpenState, true) }

internal fun selectedThreadOf(state: MutableState<HupuThread?>): HupuThread? = state.value

internal fun isThreadPageOpen(state: MutableState<Boolean>): Boolean = state.value

internal fun setThreadPageOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun isReplyPanelOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setReplyPanelOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

private fun isNewThread(state: MutableState<Boolean>): Boolean = state.value

internal fun setIsNewThread(state: MutableState<Boolean>, isNew: Boolean) { state.value = isNew }

private fun isCollapsed(state: MutableState<Boolean>): Boolean = state.value

internal fun setCollapsed(state: MutableState<Boolean>, collapsed: Boolean) { state.value = collapsed }

internal fun scrollOffset(state: MutableIntState): Int = state.intValue

private fun openThread(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    replyPanelState: MutableState<Boolean>,
    threadPageOpenState: MutableState<Boolean>,
    threadState: MutableState<HupuThread?>,
    newThreadState: MutableState<Boolean>,
    thread: HupuThread,
) {
    // A history entry is written on every open, including repeat opens of the same thread.
    HupuPrefs.addHistory(HupuHistoryEntry(
        thread.tid, thread.title, thread.topic?.name.orEmpty(),
        thread.lights, thread.replies, thread.read,
        System.currentTimeMillis(),
    ))
    setReplyPanelOpen(replyPanelState, false)
    if (!isThreadPageOpen(threadPageOpenState)) { setThreadPageOpen(threadPageOpenState, true); SecondaryPage.enter() }
    setSelectedThread(threadState, thread)
    // A thread counts as new when no detail is cached for its tid yet. This is read before any
    // detail for it is loaded.
    setIsNewThread(newThreadState, !threadDetails.containsKey(thread.tid))
}

private fun closeThread(replyPanelState: MutableState<Boolean>) { setReplyPanelOpen(replyPanelState, true) }

private fun openFloor(
    floorReplies: SnapshotStateMap<String, HupuFloorReplies>,
    floorLoading: SnapshotStateMap<String, Boolean>,
    scope: CoroutineScope,
    repo: HupuRepository,
    tid: String,
    reply: HupuReply,
) {
    // A floor that is already loaded is never fetched again, so reopening it costs no request.
    if (floorReplies.containsKey(reply.pid)) return
    floorLoading[reply.pid] = true
    scope.launch {
        // The key is checked again after the pause because another call can fill this floor while
        // it waits. The flag is still cleared in that case.
        delay(300L)
        if (floorReplies.containsKey(reply.pid)) { floorLoading[reply.pid] = false; return@launch }
        val floor = repo.floorReplies(tid, reply)
        // A null result stores nothing, so the next openFloor call for this pid tries again.
        if (floor != null) floorReplies[reply.pid] = floor
        // Cleared whether or not the fetch succeeded, so the loading state never stays stuck on.
        floorLoading[reply.pid] = false
    }
}

private fun loadFloorMore(
    floorLoadingMore: SnapshotStateMap<String, Boolean>,
    scope: CoroutineScope,
    repo: HupuRepository,
    floorReplies: SnapshotStateMap<String, HupuFloorReplies>,
    tid: String,
    floorPid: String,
    state: HupuFloorReplies,
) {
    // At most one page request runs per floor at a time. Nothing happens once the server has
    // reported no more pages.
    if (floorLoadingMore[floorPid] == true || !state.hasMore) return
    // 取最后一条一级回复的 pid 作为分页锚点
    val lastFloorPid = state.subReplies.lastOrNull { it.depth == 0 }?.pid ?: return
    floorLoadingMore[floorPid] = true
    scope.launch {
        val more = repo.floorReplies(tid, HupuReply(pid = floorPid), lastFloorPid)
        val current = floorReplies[floorPid]
        // If the floor was removed while the request ran, the page is dropped.
        if (more != null && current != null) {
            // distinctBy keeps the first copy, so existing replies win over repeated ones from the
            // new page.
            val merged = (current.subReplies + more.subReplies).distinctBy { it.pid }
            floorReplies[floorPid] = current.copy(subReplies = merged, hasMore = more.hasMore)
        }
        // Cleared even when nothing was merged, so a later call can retry.
        floorLoadingMore[floorPid] = false
    }
}

private fun swipeCate(allCates: List<String>, selectedCateState: MutableState<String>, offset: Int) {
    val idx = allCates.indexOf(selectedCate(selectedCateState))
    // 当前分类不在列表中时不切换
    if (idx < 0) return
    // For example, idx 0 with offset -1 gives -1, which is outside the indices, so the selection
    // stays the same.
    val newIdx = idx + offset
    if (newIdx in allCates.indices) setSelectedCate(selectedCateState, allCates[newIdx])
}

@Composable
private fun zonePageSection(
    loading: Boolean,
    categoriesState: MutableState<List<HupuCategory>?>,
    selectedCateState: MutableState<String>,
) {
    PageHeader("专区")
    val cates = categoriesOf(categoriesState)
    // A null or empty category list shows only the header.
    if (!cates.isNullOrEmpty()) {
        CateBar(
            cates,
            selectedCate(selectedCateState),
            { setSelectedCate(selectedCateState, it) },
            loading,
            // 切换到收藏的专区
            { setSelectedCate(selectedCateState, "__fav_topics__") },
        )
    }
}
