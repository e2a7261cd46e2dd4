/*
 * Key function that returns null for every item it gets.
 */
package com.java.myapplication.ui.pages

internal object SubCommentDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
