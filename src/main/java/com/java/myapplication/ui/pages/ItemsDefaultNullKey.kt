/*
 * Maps every item, null included, to null, ignoring the argument.
 */
package com.java.myapplication.ui.pages

object ItemsDefaultNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
