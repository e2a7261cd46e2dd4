/*
 * Maps a list index to the key that the key function gives for that item.
 */
package com.java.myapplication.ui.pages

// 主题标签选择列表项 key
internal class TagPickerSheetItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
