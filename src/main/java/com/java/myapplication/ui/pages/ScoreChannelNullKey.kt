package com.java.myapplication.ui.pages

/**
 * Key function that maps every item to null.
 */
internal data object ScoreChannelNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
