/*
 * Draws one row of a lazy list of profile replies: invoke reads the reply at the given position
 * and passes it to ProfileReplyRow with an OpenReplyThread action built from the shared thread
 * state.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuThread
import com.java.myapplication.data.HupuProfileReply

internal class ProfileReplyItemContent(
                        private val items: List<HupuProfileReply>,
                        private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
                        private val threadClosing: MutableState<Boolean>,
                        private val upThreadEntered: MutableState<Boolean>,
                        private val openedThread: MutableState<HupuThread?>,
                        private val threadLoading: MutableState<Boolean>,
                    ) {
                        @Composable
                        operator fun invoke(scope: LazyItemScope, index: Int) {
                            val r = items[index]
                            // Keyed on the reply: a position that now shows another reply gets a
                            // new action for that reply, while the same reply keeps its action
                            // across recompositions.
                            ProfileReplyRow(r, remember(r) {
                        OpenReplyThread(r, threadDetails, threadClosing, upThreadEntered, openedThread, threadLoading)
                    })
                        }
                    }
