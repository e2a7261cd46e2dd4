/*
 * Maps a list index to that row's content type by applying contentType to items[index]; an index
 * outside items throws.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.NbaPlayerRow

class NbaPlayerPickContentType(
    private val contentType: (NbaPlayerRow) -> Any?,
    private val items: List<NbaPlayerRow>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
