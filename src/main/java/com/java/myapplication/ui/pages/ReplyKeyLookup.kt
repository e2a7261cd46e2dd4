/*
 * Turns a per-reply key function into one that takes a position, by reading the reply at that
 * position from items.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuProfileReply

internal class ReplyKeyLookup(
                        private val key: (HupuProfileReply) -> Any,
                        private val items: List<HupuProfileReply>,
                    ) : (Int) -> Any {
                        override fun invoke(index: Int): Any = key(items[index])
                    }
