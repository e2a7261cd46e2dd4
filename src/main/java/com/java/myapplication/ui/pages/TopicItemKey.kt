/*
 * Turns a list index into a lazy list key by passing the topic at that index to key.
 */
package com.java.myapplication.ui.pages

internal class TopicItemKey(
    private val key: (com.java.myapplication.data.HupuPostApi.Topic?) -> String,
    private val items: List<com.java.myapplication.data.HupuPostApi.Topic?>,
) : Function1<Int, String> {
    override fun invoke(index: Int): String = key(items[index])
}
