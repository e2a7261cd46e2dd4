/*
 * Draws one row of a lazy list of ListItem values, picking the row composable by the item's
 * subtype. The list calls invoke with a position, the item there is read from items, and its row
 * gets a click action that remember builds once per item. The first two branches give their
 * actions the same threadDetails map and the closing, entered, opened and loading flags, so what
 * one row's action does to them is seen by all rows. The last branch passes only userPageStack.
 */
package com.java.myapplication.ui.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.java.myapplication.data.HupuThreadDetail
import com.java.myapplication.data.HupuThread

/**
 * Keeps the state objects by reference, so instances built from the same objects share one map,
 * one set of flags and one stack.
 */
internal class IndexedItemContent(
                        private val items: List<ListItem>,
                        private val threadDetails: SnapshotStateMap<String, HupuThreadDetail>,
                        private val threadClosing: MutableState<Boolean>,
                        private val upThreadEntered: MutableState<Boolean>,
                        private val openedThread: MutableState<HupuThread?>,
                        private val threadLoading: MutableState<Boolean>,
                        private val userPageStack: SnapshotStateList<String>,
                    ) {
                        @Composable
                        operator fun invoke(scope: LazyItemScope, index: Int) {
                            // index must lie in 0 until items.size, or the list lookup throws.
                            val item = items[index]
                            when (item) {
                                is ListItem.Th -> {
                                    val t = item.t
                                    // Keyed on item: when a different item reaches this position,
                                    // a new action is built for it rather than keeping the one
                                    // made for the earlier item.
                                    ProfileThreadRow(t, remember(item) {
                            OpenThreadAction(item, threadDetails, threadClosing, upThreadEntered, openedThread, threadLoading)
                        })
                                }
                                is ListItem.Rp -> {
                                    val r = item.r
                                    ProfileReplyRow(r, remember(item) {
                            OpenReplyAction(item, threadDetails, threadClosing, upThreadEntered, openedThread, threadLoading)
                        })
                                }
                                is ListItem.Fo -> {
                                    val f = item.f
                                    // Unkeyed, because the action is built from userPageStack
                                    // alone and from no item, so the first instance is kept while
                                    // this slot stays composed.
                                    ProfileFollowRow(f, remember {
                            OpenUserPageAction(userPageStack)
                        })
                                }
                            }
                        }
                    }
