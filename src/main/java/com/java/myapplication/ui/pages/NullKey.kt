/*
 * Ignores its argument and returns null as the item key.
 */
package com.java.myapplication.ui.pages

private object NullKey: (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
