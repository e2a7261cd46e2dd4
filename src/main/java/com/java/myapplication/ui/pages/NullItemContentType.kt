/*
 * A content type function that ignores its item and always returns null.
 */
package com.java.myapplication.ui.pages

internal object NullItemContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
