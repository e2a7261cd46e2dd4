/*
 * Key provider that returns null for every sort option.
 */
package com.java.myapplication.ui.pages

internal object SearchSortNoKey : (Any?) -> Nothing? {
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
