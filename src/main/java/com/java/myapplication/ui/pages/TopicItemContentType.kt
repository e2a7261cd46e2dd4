/*
 * Maps a list index to a content type by passing the topic at that index to contentType.
 */
package com.java.myapplication.ui.pages

internal class TopicItemContentType(
    private val contentType: (com.java.myapplication.data.HupuPostApi.Topic?) -> String?,
    private val items: List<com.java.myapplication.data.HupuPostApi.Topic?>,
) : Function1<Int, String?> {
    override fun invoke(index: Int): String? = contentType(items[index])
}
