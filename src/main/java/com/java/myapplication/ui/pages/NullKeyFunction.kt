/*
 * A function object that returns null for every item, whatever it is given.
 */
package com.java.myapplication.ui.pages

object NullKeyFunction : (Any) -> Any? {
    override fun invoke(item: Any): Any? {
        return null
    }
}
