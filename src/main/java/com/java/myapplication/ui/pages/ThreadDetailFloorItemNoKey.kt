/*
 * A key function that returns null for every item, so items get no key.
 */
package com.java.myapplication.ui.pages

object ThreadDetailFloorItemNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
