package com.java.myapplication.ui.pages

class ItemsContentTypeByIndex(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must lie within items. The result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
