/*
 * Turns a per-reply content type function into one that takes a position, by reading the reply at
 * that position from items.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuProfileReply

internal class ReplyContentTypeLookup(
                        private val contentType: (HupuProfileReply) -> Any?,
                        private val items: List<HupuProfileReply>,
                    ) : (Int) -> Any? {
                        override fun invoke(index: Int): Any? = contentType(items[index])
                    }
