/*
 * Maps a list index to the key of the reply at that position in items.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuSubReply

class ThreadDetailFloorItemKey(
    private val key: (HupuSubReply?) -> Any,
    private val items: List<HupuSubReply?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
