/*
 * A shared function object that maps any item, null included, to null.
 */
package com.java.myapplication.ui.pages

internal object TagPickerSheetDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
