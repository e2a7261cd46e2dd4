/*
 * A click callback that resets floorStack to only this reply before calling onOpenFloor.
 */
package com.java.myapplication.ui.pages

import androidx.compose.runtime.MutableState
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuReply

/** 有回复或已打开过时，以该评论为栈底打开楼中楼。 */
 internal class OpenFloorAction(private val reply: HupuReply,
                              private val opened: HupuFloorReplies?,
                              private val onOpenFloor: (HupuReply) -> Unit,
                              private val floorStack: MutableState<List<HupuReply>>) : () -> Unit {
	override fun invoke() {
        // Does nothing when the reply has no replies and none were loaded. A non-null opened still
        // allows opening with zero replies.
        if (reply.totalReplies <= 0 && opened == null) return
        floorStack.value = listOf(reply); onOpenFloor(reply)
    }
}
