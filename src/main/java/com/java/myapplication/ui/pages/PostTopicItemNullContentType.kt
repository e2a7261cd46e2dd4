/*
 * Content-type function for list items that returns null for every item.
 */
package com.java.myapplication.ui.pages

internal object PostTopicItemNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
