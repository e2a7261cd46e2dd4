/*
 * Content-type function that puts every list item into the same null type.
 */
package com.java.myapplication.ui.pages

object ForumCategoryDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
