/*
 * A function that ignores its item and always returns null.
 */
package com.java.myapplication.ui.pages

internal object ThreadReplyBoxNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
