/*
 * Ignores the item passed in and always returns null as its key.
 */
package com.java.myapplication.ui.pages

internal object NullItemKey : (Any?) -> Nothing? {

    override fun invoke(item: Any?) = null
}
