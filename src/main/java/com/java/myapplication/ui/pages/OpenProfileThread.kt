/*
 * Lets a profile thread entry act as a no-argument click callback that opens its thread, passing
 * the shared page state holders to openThread unchanged.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuProfileThread
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuTopic

/**
 * Click handler for a profile thread entry. It copies the entry's fields into a HupuThread and
 * passes that to openThread.
 */
internal class OpenProfileThread(
    private val thread: HupuProfileThread,
    private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
    private val threadClosing: MutableState<Boolean>,
    private val upThreadEntered: MutableState<Boolean>,
    private val openedThread: MutableState<HupuThread?>,
    private val threadLoading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A blank forum name becomes null, so the summary carries no topic rather than a topic
        // with an empty name; any non-blank name is wrapped in a HupuTopic.
        val forum = thread.forumName.ifBlank { null }
        openThread(
            threadDetails,
            threadClosing,
            upThreadEntered,
            openedThread,
            threadLoading,
            HupuThread(
                tid = thread.tid,
                title = thread.title,
                cover = thread.cover,
                recommendNum = thread.recommendNum,
                replies = thread.replies,
                topic = forum?.let { HupuTopic(name = it) }
            )
        )
    }
}
