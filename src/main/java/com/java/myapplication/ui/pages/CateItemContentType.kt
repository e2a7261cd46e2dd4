/*
 * Maps a list index to a content type by passing the category at that index to contentType.
 */
package com.java.myapplication.ui.pages

internal class CateItemContentType(
    private val contentType: (com.java.myapplication.data.HupuPostApi.Cate?) -> String?,
    private val items: List<com.java.myapplication.data.HupuPostApi.Cate?>,
) : Function1<Int, String?> {
    override fun invoke(index: Int): String? = contentType(items[index])
}
