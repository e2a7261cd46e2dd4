/*
 * Turns a per-thread key function into one that takes a position, by reading the thread at that
 * position from items.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuProfileThread

internal class ThreadKeyLookup(
                        private val key: (HupuProfileThread) -> Any,
                        private val items: List<HupuProfileThread>,
                    ) : (Int) -> Any {
                        override fun invoke(index: Int): Any = key(items[index])
                    }
