/*
 * Maps a grid index to a key by applying the key function to items[index].
 */
package com.java.myapplication.ui.pages

class ThreadDetailItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
