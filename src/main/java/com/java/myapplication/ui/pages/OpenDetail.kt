package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuPrefs
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.ui.components.SecondaryPage

/**
 * 打开帖子详情（浏览记录、用户页、通知共用）：记一条浏览记录，进入副页（每次打开最多一次），
 * 设为当前帖子；手上没有这个帖子的详情时显示加载中。
 */
internal fun openDetail(
    threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    threadClosing: MutableState<Boolean>,
    entered: MutableState<Boolean>,
    openedThread: MutableState<HupuThread?>,
    threadLoading: MutableState<Boolean>,
    t: HupuThread,
) {
    HupuPrefs.addHistory(
        HupuHistoryEntry(t.tid, t.title, t.topic?.name ?: "", t.lights, t.replies, t.read, System.currentTimeMillis()),
    )
    threadClosing.value = false
    if (!entered.value) {
        entered.value = true
        SecondaryPage.enter()
    }
    openedThread.value = t
    threadLoading.value = !threadDetails.containsKey(t.tid)
}
