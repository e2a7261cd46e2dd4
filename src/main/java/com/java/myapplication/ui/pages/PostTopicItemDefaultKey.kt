package com.java.myapplication.ui.pages

/**
 * Returns null for every item, so position alone identifies each item.
 */
private object PostTopicItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
