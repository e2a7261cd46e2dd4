package com.java.myapplication.ui.pages

/** 专题 items 的默认 contentType（始终返回 null）。 */
internal object CommonSubjectsFeedItemsNullContentType : (Any) -> Any? {
    /**
     * Returning null for every item gives all cards the same content type.
     */
    override fun invoke(item: Any): Any? = null
}
