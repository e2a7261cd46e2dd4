/*
 * Opens the thread a profile reply belongs to, acting as a no-argument click callback that passes
 * the shared page state to openThread.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuProfileReply
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail

internal class OpenReplyThread(
    private val reply: HupuProfileReply,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadClosing: MutableState<Boolean>,
    private val upThreadEntered: MutableState<Boolean>,
    private val openedThread: MutableState<HupuThread?>,
    private val threadLoading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // An empty tid makes the click do nothing; otherwise only tid and title are known, so the
        // other summary fields take HupuThread's defaults.
        if (reply.tid.isNotEmpty()) {
            openThread(
                threadDetails,
                threadClosing,
                upThreadEntered,
                openedThread,
                threadLoading,
                HupuThread(tid = reply.tid, title = reply.threadTitle)
            )
        }
    }
}
