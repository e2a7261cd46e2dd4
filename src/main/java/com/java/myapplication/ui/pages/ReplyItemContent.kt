/*
 * Renders one reply row in a lazy list by index, looking up the reply's floor replies, light state
 * and highlight by its pid. Per-item callbacks are remembered so recomposition reuses them until
 * their keys change, and each is wired to shared state: the floor stack, the user page stack, the
 * light map and the quote fields that open the reply box. Everything is then passed to ReplyRow.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.java.myapplication.data.HupuAccount
import com.java.myapplication.data.HupuFloorReplies
import com.java.myapplication.data.HupuReply
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.ui.components.HuzaiToast

import kotlinx.coroutines.CoroutineScope

internal class ReplyItemContent(
    private val items: List<HupuReply>,
    private val floorStates: Map<String, HupuFloorReplies>,
    private val replyLightState: SnapshotStateMap<String, Boolean>,
    private val onOpenFloor: (HupuReply) -> Unit,
    private val openImage: (String, String) -> Unit,
    private val scope: CoroutineScope,
    private val detail: HupuThreadDetail,
    private val highlightPid: MutableState<String>,
    private val floorStack: MutableState<List<HupuReply>>,
    private val userPageStack: SnapshotStateList<String>,
    private val replyQuotePid: MutableState<String?>,
    private val replyQuoteName: MutableState<String>,
    private val replyBoxOpen: MutableState<Boolean>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val r = items[index]
        // Null when floorStates holds no entry for this pid; it is passed to OpenFloorAction as
        // is.
        val fl = floorStates[r.pid]
        val isHi = highlightPid.value == r.pid
        // A pid missing from the map counts as not lit.
        val lit = replyLightState[r.pid] == true
        val openFloorAction = remember(r, fl, onOpenFloor) { OpenFloorAction(r, fl, onOpenFloor, floorStack) }
        val lightAction = remember(this.scope, r, detail) { LightReplyAction(r, detail, replyLightState, this.scope) }
        val onOpenUser = remember { PushUserPage(userPageStack) }
        val quoteAction = remember(r) {
            {
                // Logged-out users only get a toast; the quote fields and reply box stay
                // unchanged.
                if (HupuAccount.isLoggedIn()) {
                    replyQuotePid.value = r.pid
                    // A reply with no author quotes an empty name.
                    replyQuoteName.value = r.author?.name ?: ""
                    replyBoxOpen.value = true
                } else {
                    HuzaiToast.show("请先在「我的」页登录")
                }
            }
        }
        ReplyRow(r, openFloorAction, openImage, lightAction, lit, onOpenUser, quoteAction, isHi)
    }
}
