package com.java.myapplication.ui.components

/** Default per-item mapping that yields no value. */
internal object FeedListDefaultContentType : (Any) -> Any? {
    /**
     * Always null, for every item passed in.
     */
    override fun invoke(item: Any) = null
}
