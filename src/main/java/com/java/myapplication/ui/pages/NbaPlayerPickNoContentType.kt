/*
 * Ignores its argument and always returns null, whatever item is passed in.
 */
package com.java.myapplication.ui.pages

object NbaPlayerPickNoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
