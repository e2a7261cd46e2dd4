package com.java.myapplication.ui.components

internal class ContentLengthFetcherUrl(private val url: String) {
    /**
     * Binds url so fetchContentLength can later run without arguments.
     */
    suspend fun fetch(): Long = fetchContentLength(url)
}
