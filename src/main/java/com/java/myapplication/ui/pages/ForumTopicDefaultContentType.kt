/*
 * Content-type function that puts every topic item into the same null type.
 */
package com.java.myapplication.ui.pages

object ForumTopicDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any) = null
}
