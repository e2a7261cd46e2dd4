/*
 * Content type function that ignores its argument and always returns null.
 */
package com.java.myapplication.ui.pages

internal object ThreadNoContentType : (Any) -> Any? {
            override fun invoke(item: Any): Any? = null
        }
