package com.java.myapplication.ui.components

internal class ContentLengthFetcherU(private val u: String) {
    /**
     * Binds u so fetchContentLength can later run without arguments.
     */
    suspend fun fetch(): Long = fetchContentLength(u)
}
