/*
 * Builds a HupuThread from a tapped history entry and passes it, with the caller's shared thread
 * state, to openThread. As a () -> Unit, an instance can be handed directly to anything expecting
 * a no-argument callback.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuHistoryEntry
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopic

/** Opens the thread of a tapped history entry. */
class HistoryEntryOpener(
    private val entry: HupuHistoryEntry,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadClosing: MutableState<Boolean>,
    private val histThreadEntered: MutableState<Boolean>,
    private val openedThread: MutableState<HupuThread?>,
    private val threadLoading: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        val e = entry
        val op = HupuThread(
            tid = e.tid, title = e.title, lights = e.lights, replies = e.replies, read = e.read,
            // 带上帖子所属版块（版块名为空白时不带）。
            topic = e.topicName.takeIf { it.isNotBlank() }?.let { HupuTopic(name = it) },
        )
        // The state holders are forwarded unchanged, so openThread works on the same map and flags
        // the caller observes.
        openThread(threadDetails, threadClosing, histThreadEntered, openedThread, threadLoading, op)
    }
}
