package com.java.myapplication.ui.pages

internal object NbaPlayByPlayDefaultKey : Function1<Any, Any?> {
    /**
     * Gives null for every item, so no item gets its own key.
     */
    override operator fun invoke(it: Any): Any? = null
}
