package com.java.myapplication.ui.pages

// Default content type: none for any item.
object PlayerDetailOverlayNoContentType : (Any?) -> Nothing? {
    /**
     * Nothing? allows only null, so no item gets a content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
