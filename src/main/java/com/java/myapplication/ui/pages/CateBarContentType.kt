/*
 * Maps a list index to the content type of that index's category.
 */
package com.java.myapplication.ui.pages

import com.java.myapplication.data.HupuCategory

/**
 * 按下标取条目，交给 contentType 计算其内容类型。
 */
internal class CateBarContentType(
    private val contentType: (HupuCategory) -> Any?,
    private val items: List<HupuCategory>,
) : (Int) -> Any? {
    /**
     * The index must lie in 0 until items.size, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
