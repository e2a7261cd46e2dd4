package com.java.myapplication.ui.pages

/**
 * Same as the default key: null for every item, so position identifies it.
 */
private object PostTopicItemDefaultKeyB : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
