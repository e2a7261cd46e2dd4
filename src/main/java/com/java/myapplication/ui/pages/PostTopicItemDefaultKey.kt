package com.java.myapplication.ui.pages

/**
 * Returns null for every item, so position alone identifies each item.
 */
internal object PostTopicItemDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
