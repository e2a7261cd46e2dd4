package com.java.myapplication.ui.pages

class ItemsContentTypeByIndex(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items. The result may be null.
     */
    override fun invoke(p1: Int): Any? {
        val item: Any = items[p1]
        return contentType(item)
    }
}
