/*
 * Maps any item, null included, to a null key.
 */
package com.java.myapplication.ui.pages

private object NullKeyProviderAlt : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
