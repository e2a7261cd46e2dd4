/*
 * Wraps a target so fetchContentLength can be called on it later.
 */
package com.java.myapplication.ui.components

internal class ContentLengthFetcherTarget(private val target: String) {
    suspend fun fetch(): Long = fetchContentLength(target)
}
