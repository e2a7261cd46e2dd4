/*
 * Maps a list index to the content type computed for the reply at that position in items.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuSubReply

class ThreadDetailFloorItemContentType(
    private val contentType: (HupuSubReply?) -> Any,
    private val items: List<HupuSubReply?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
