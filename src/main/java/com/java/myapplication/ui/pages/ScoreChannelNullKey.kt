/*
 * A content-type function that returns null for every item, whatever its value.
 */
package com.java.myapplication.ui.pages

internal data object ScoreChannelNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
