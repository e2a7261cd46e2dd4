package com.java.myapplication.ui.pages

internal class ThreadReplyBoxKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Key of the item at this index; an index outside items throws.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
