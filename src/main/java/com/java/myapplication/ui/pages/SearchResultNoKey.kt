/*
 * Key provider that returns null for every result item.
 */
package com.java.myapplication.ui.pages

internal object SearchResultNoKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
