package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopic

/**
 * Open the thread-detail page for a thread from the user-space list.
 *
 * 从帖子条目点击事件跳转到帖子详情页：构造最小化 [HupuThread] 并调用 [openThread]。
 *
 * @property threadDetails      帖子详情缓存 / Cache of thread details
 * @property threadClosing      详情页关闭标志 / Whether the detail page is closing
 * @property upThreadEntered    详情页进入状态 / Detail-page entered flag
 * @property openedThread       当前打开的帖子 / Currently opened thread
 * @property threadLoading      详情是否加载中 / Whether detail is loading
 */
internal class OpenThreadAction(
    private val li: ListItem,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadClosing: MutableState<Boolean>,
    private val upThreadEntered: MutableState<Boolean>,
    private val openedThread: MutableState<HupuThread?>,
    private val threadLoading: MutableState<Boolean>,
) : () -> Unit {
    /** 构造帖子并打开详情页 / Build a thread and open the detail page. */
    override fun invoke() {
        // li must be a ListItem.Th, or the cast throws ClassCastException. The thread is built
        // only from fields the list item carries.
        val tid = (li as ListItem.Th).t.tid
        // A blank forumName gives a null topic instead of a topic with an empty name.
        openThread(
            threadDetails, threadClosing, upThreadEntered, openedThread, threadLoading,
            HupuThread(
                tid,
                li.t.title,
                recommendNum = li.t.recommendNum,
                replies = li.t.replies,
                cover = li.t.cover,
                topic = li.t.forumName.takeIf { it.isNotBlank() }
                    ?.let { HupuTopic(name = it) }
            )
        )
    }
}
