/*
 * Adapts a per-item content-type function to an index-based lookup over the given items.
 */
package com.java.myapplication.ui.pages

// 主题标签选择列表项类型
internal class TagPickerSheetItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
