/*
 * Second item-to-key function that returns null whatever item it is given.
 */
package com.java.myapplication.ui.pages

private object LazyItemsNullKeyB : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
