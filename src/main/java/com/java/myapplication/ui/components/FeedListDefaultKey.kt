package com.java.myapplication.ui.components

/** Default per-item mapping that yields no value. */
internal object FeedListDefaultKey : (Any) -> Any? {
    /**
     * Always null, for every item passed in.
     */
    override fun invoke(it: Any) = null
}
