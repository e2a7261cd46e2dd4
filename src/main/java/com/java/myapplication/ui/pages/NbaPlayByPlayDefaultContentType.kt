package com.java.myapplication.ui.pages

internal object NbaPlayByPlayDefaultContentType : Function1<Any, Any?> {
    /**
     * Gives null for every item, so all items share one content type.
     */
    override operator fun invoke(item: Any): Any? = null
}
