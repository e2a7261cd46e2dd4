/*
 * A content-type function that returns null for every item, whatever its value.
 */
package com.java.myapplication.ui.pages

private data object HomeChannelNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
