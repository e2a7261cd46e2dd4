package com.java.myapplication.ui.components

// items() 默认的 contentType：每一项都返回 null。
internal object StickerGridNoContentType : (Any?) -> Any? {
    /**
     * Returning null puts every grid item in one shared content type.
     */
    override fun invoke(item: Any?): Any? { return null }
}
