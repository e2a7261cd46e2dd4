package com.java.myapplication.ui.pages

/** 热榜 items 的默认 contentType（始终返回 null）。 */
internal object CommonDetailOverlayItemsNullContentType : (Any) -> Any? {
    /**
     * Returning null for every item gives all rows the same content type.
     */
    override fun invoke(item: Any): Any? = null
}
