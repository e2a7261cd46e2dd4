/*
 * Turns a reply-light toggle into a no-argument callback. On each call it passes toggleReplyLight
 * the shared light-state map, the scope, the reply and the thread's tid and fid, read from the
 * detail.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuThreadDetail
import kotlinx.coroutines.CoroutineScope

/** 点亮该评论。 */
 internal class LightReplyAction(private val reply: HupuReply, private val detail: HupuThreadDetail,
                                private val replyLightState: SnapshotStateMap<String, Boolean>,
                                private val scope: CoroutineScope) : () -> Unit {
	override fun invoke() { toggleReplyLight(replyLightState, scope, reply, detail.thread.tid, detail.thread.fid) }
}
