/*
 * Function that ignores its argument and always returns null.
 */
package com.java.myapplication.ui.pages

object HistoryPageNullKey : Function1<Any?, Nothing?> {
    override fun invoke(entry: Any?): Nothing? = null
}
