package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

/**
 * Open the thread detail that a reply belongs to; does nothing if the tid is empty.
 *
 * 从回复条目点击事件跳转到所属帖子详情；若 tid 为空则不做任何操作。
 *
 * @property threadDetails      帖子详情缓存 / Cache of thread details
 * @property threadClosing      详情页关闭标志 / Whether the detail page is closing
 * @property upThreadEntered    详情页进入状态 / Detail-page entered flag
 * @property openedThread       当前打开的帖子 / Currently opened thread
 * @property threadLoading      详情是否加载中 / Whether detail is loading
 */
internal class OpenReplyAction(
    private val li: ListItem,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadClosing: MutableState<Boolean>,
    private val upThreadEntered: MutableState<Boolean>,
    private val openedThread: MutableState<HupuThread?>,
    private val threadLoading: MutableState<Boolean>,
) : () -> Unit {
    /** 若回复关联帖子 tid 非空则打开详情 / Open the thread that a reply belongs to when its tid is not empty. */
    override fun invoke() {
        // li must be a ListItem.Rp, or the cast throws ClassCastException.
        val tid = (li as ListItem.Rp).r.tid
        // An empty tid names no thread to open, so the click does nothing.
        if (tid.isNotEmpty()) {
            // A reply carries only tid and thread title, so the other HupuThread fields keep their
            // defaults.
            openThread(
                threadDetails, threadClosing, upThreadEntered, openedThread, threadLoading,
                HupuThread(
                    tid,
                    li.r.threadTitle
                )
            )
        }
    }
}
