/*
 * Ignores its argument and returns null as the content type.
 */
package com.java.myapplication.ui.pages

private object NullContentType: (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
